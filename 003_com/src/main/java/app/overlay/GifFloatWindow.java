/*
 * Shows an animated image in an overlay window at a point on the screen. The constructor gets the
 * WindowManager and builds the view and its layout parameters once. showAt sets the image and
 * moves the window's top-left corner to the given point minus a fixed offset. It then detaches any
 * earlier copy through hide and attaches the view again, so repeated calls move one window instead
 * of stacking views. Errors from adding or removing the view are only logged.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.pelriren.ralrevan.application.RalreVan;
import com.pelriren.ralrevan.debug.R;
import com.pelriren.ralrevan.widget.GIFView;

public class GifFloatWindow {
    private WindowManager windowManager;
    private GIFView gifView;
    private WindowManager.LayoutParams layoutParams;

    public GifFloatWindow(Context context){
        windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initView(context);
    }

    //初始化数据
    private void initView(Context context){
        gifView=(GIFView) LayoutInflater.from(context).inflate(R.layout.lol_zouwei,null);
        layoutParams=new WindowManager.LayoutParams();

        // The notch flag applies from KitKat on, and short-edge cutout layout from Android P on.
        // Overlays use TYPE_APPLICATION_OVERLAY from Android O and TYPE_SYSTEM_ERROR before that.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
            RalreVan.addHuaweiNotchFlag(layoutParams);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
            layoutParams.layoutInDisplayCutoutMode=WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
            layoutParams.type=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            layoutParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        layoutParams.format= PixelFormat.RGBA_8888;
        //窗口标志位数值
        layoutParams.flags=android.R.attr.lineSpacingMultiplier;
        layoutParams.gravity=Gravity.LEFT|Gravity.TOP;
        layoutParams.x=0;
        layoutParams.y=0;
        layoutParams.width= WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void hide(){
        try {
            // removeView throws when the view is not attached, as on the first showAt; the
            // exception is logged and ignored.
            windowManager.removeView(gifView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //移动到wx，wy位置并显示
    public void showAt(int wx,int wy){
        //api低于23时不显示
        if(Build.VERSION.SDK_INT<23)
            return;

        gifView.setSource(R.mipmap.lol_zouwei);

        // With LEFT|TOP gravity, x and y are the window's top-left corner, so showAt(100, 200)
        // places it at (45, 130).
        layoutParams.x=wx-55;
        layoutParams.y=wy-70;
        hide();
        try {
            windowManager.addView(gifView,layoutParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
