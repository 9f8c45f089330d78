package com.galbemex.aiserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galbemex.aiserver.utils.ColorUtils;
import com.galbemex.aiserver.utils.IdentifyBean;
import com.galbemex.aiserver.utils.LogUtils;
import com.galbemex.aiserver.utils.VariableData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class AIUtils {
	
	private static final String TAG = "AIUtils";
	/**
	 * These are float literals widened to double, so each threshold holds the float value: 0.70f
	 * is about 0.69999999 and 0.60f about 0.60000002. All are compared with a strict greater-than.
	 */
	private static final double GESTURE_SIMILARITY_MIN = 0.80f;
	private static final double SIGHT_SIMILARITY_MIN = 0.60f;
	private static final double GUN_SIMILARITY_MIN = 0.70f;
	private static final double PEIJIAN_SIMILARITY_MIN = 0.75f;
	/**
	 * Threshold passed to ColorUtils.colorConvert2 for every accessory crop, both when matching
	 * and when dumping test images, so crops are binarized the same way in both paths.
	 */
	private static final int PEIJIAN_COLOR_THRESHOLD = 36;
	
	/**
	 * This is static, so the snapshot taken by one instance in isAccessoriesPageOpen is read by
	 * identifyAccessories on a later instance. It is released and nulled after a successful read.
	 */
	private static Mat mOriginalImgClone = null;
	private final int screenHeight;
	/**
	 * Frames are normalized to this width. screenHeight is scaled from the bitmap height by
	 * VariableData.sizeCompressRange.
	 */
	private final int screenWidth = 1080;
	private Mat bg_mat;
	private Mat Original_image;
	private Mat mSelectGunMat = null;
	private Mat mTestSelectGunMat = null;
	
	/**
	 * Layout of the backpack accessory page, in pixels of the normalized frame. Zero in any field
	 * means "not found yet", and every step retries while its fields are zero. Being static, the
	 * layout survives across instances until resetAccessoriesIdentifyData.
	 */
	private static int mAccessoriesStartY = 0;
	private static int mAccessoriesStartX = 0;
	private static int mAccessoriesWidth = 0;
	private static int mAccessoriesHeight = 0;
	private static int mQiangkouOffsetX = 0;
	private static int mQiangkouOffsetY = 0;
	private static int mQiangkouWidth = 0;
	private static int mAccessoriesInterval = 0;
	private static int mSightsOffsetX = 0;
	private static int mSightsOffsetY = 0;
	
	/**
	 * The best template match: like is the TM_CCOEFF_NORMED score (-1 to 1), and rect is where the
	 * template sits in the searched image.
	 */
	private class RecognitionResult{
		public double like = 0;
		public Rect rect;//特征所在矩形
	}

	/**
	 * Converts the bitmap to an RGBA Mat. When it is not already 1080 wide, resizes it to 1080 by
	 * screenHeight.
	 */
	public AIUtils(Bitmap bg){
		LogUtils.LOGD(TAG, "AIUtils: Enter.");
		screenHeight = (int)(VariableData.sizeCompressRange * bg.getHeight());
		LogUtils.LOGD(TAG, "AIUtils: bg size "+ screenWidth + "*" + screenHeight);
		bg_mat = new Mat();
		org.opencv.android.Utils.bitmapToMat(bg,bg_mat);
		LogUtils.LOGD(TAG, "After bitmapToMat.");
		if (bg.getWidth() != screenWidth) {
			Mat bg_resize_dst = new Mat();
			Imgproc.resize(bg_mat, bg_resize_dst,
					new Size(screenWidth, screenHeight));
			// Only the resized copy is kept, so the unscaled Mat is freed here.
			bg_mat.release();
			bg_mat = null;
			Original_image = bg_resize_dst;
		}else{
			Original_image = bg_mat;
		}
		// The left black border is measured once per reset; a negative value marks it as unknown.
		if(VariableData.mScreenEdgeOffset < 0)
			VariableData.mScreenEdgeOffset = countScreenEdgeBlackPixel();
		LogUtils.LOGD(TAG, "AIUtils: Exit.");
	}
	
	/**
	 * Maps a screen height onto an entry of VariableData.SCREEN_LIST. An exact match wins.
	 * Otherwise the distance i grows from 0 up to SIZE_OFFSET_MAX - 1, and at each distance the
	 * list order decides. With 1080 in the list and SIZE_OFFSET_MAX 5, a height of 1078 returns
	 * 1080 at i = 2. Returns 0 when nothing is within range.
	 */
	public static int getAdaptedScreen(int srcHeight){
		for(int tmp : VariableData.SCREEN_LIST){
			if(tmp == srcHeight)
				return srcHeight;
		}
		//没有完全相同的尺寸时，在允许的偏差范围内查找
		for(int i = 0; i < VariableData.SIZE_OFFSET_MAX; i++){
			for(int j = 0, length2 = VariableData.SCREEN_LIST.length; j < length2; j++){
				if(VariableData.SCREEN_LIST[j] == (srcHeight + i) || VariableData.SCREEN_LIST[j] == (srcHeight - i))
					return VariableData.SCREEN_LIST[j];
			}
		}
		return 0;
	}

	/**
	 * Precondition: the template is no larger than original_mat in either dimension, or the result
	 * size drops to zero or below. Callers check this before calling.
	 */
	private RecognitionResult recognition(Mat original_mat, Mat template_mat){
		int match_method = Imgproc.TM_CCOEFF_NORMED;
		int result_cols = original_mat.cols() - template_mat.cols() + 1;
		int result_rows = original_mat.rows() - template_mat.rows() + 1;
		// matchTemplate produces a (W - w + 1) by (H - h + 1) score map. For example, a 150x50
		// image and a 40x30 template give 111x21.
		Mat result_mat = new Mat(result_rows, result_cols, CvType.CV_32FC1);
		Point temploc;

		// The mask is empty, so minMaxLoc searches the whole score map.
		Mat mark = new Mat();
		Imgproc.matchTemplate(original_mat, template_mat, result_mat, match_method);
		Core.MinMaxLocResult minMaxLocResult = Core.minMaxLoc(result_mat, mark);
		if (match_method == Imgproc.TM_SQDIFF || match_method == Imgproc.TM_SQDIFF_NORMED)
			temploc = minMaxLocResult.minLoc;
		else
			temploc = minMaxLocResult.maxLoc;
		RecognitionResult recognitionResult = new RecognitionResult();
		// maxVal is the best score for TM_CCOEFF_NORMED, the only method used here.
		recognitionResult.like = minMaxLocResult.maxVal;
		recognitionResult.rect = new Rect((int) temploc.x, (int) temploc.y, template_mat.cols(), template_mat.rows());
		mark.release();
		result_mat.release();

		return recognitionResult;
	}
	
	/**
	 * Nulls the field after releasing it, so a second call does nothing.
	 */
	public void releasebg(){
		if(Original_image != null){
			Original_image.release();
			Original_image = null;
		}
	}

	public static synchronized void cleargesture(){
	}

	/**
	 * Result of getMaxSimilarity. Callers get the defaults (0 and "no identify") when nothing
	 * scores above 0.
	 */
	private class IdentifyResult{
		public double similarity = 0;
		public String name;
		public IdentifyResult(){
			similarity = 0;
			name = "no identify";
		}
	}

	/**
	 * Outcome returned by identifySelectGun. isRecognition is set true only together with a name
	 * and a score.
	 */
	public class ImageIdentify{
		public boolean isRecognition = false;
		public String pic_name;
		public Mat RecognitionMat = null;
		public double like = 0;
	}

	/**
	 * The threshold starts at SIGHT_SIMILARITY_MIN and drops by 0.05 per whole second once more
	 * than 2 seconds have passed since VariableData.recoGunTime. At 3 s it is about 0.55. At 4 s
	 * it falls below 0.55 and is pinned to 0.50. With recoGunTime 0, the base value is returned.
	 */
	private double getMinSimilarity(){
		double tmpSimilarity = SIGHT_SIMILARITY_MIN;
		if(VariableData.recoGunTime != 0){
			// Integer division truncates the duration to whole seconds.
			long tmpDuration = (System.currentTimeMillis() - VariableData.recoGunTime) / 1000;
			if(tmpDuration > 2){
				tmpSimilarity = SIGHT_SIMILARITY_MIN - (tmpDuration - 2.0) / 20.0;
			}
			if(tmpSimilarity < 0.55)
				tmpSimilarity = 0.50f;
		}

		return tmpSimilarity;
	}

	/**
	 * Returns the names from VariableData.GESTURE_ARR, in that order, whose rect contains yellow
	 * pixels. Only "dun" and "pa" have rects; "tiao" is skipped and any other name is only logged.
	 */
	public Vector<String> identifyGesture() {
		Vector<String> vector = new Vector<>();
		Rect identifyRect = null;

		LogUtils.LOGD(TAG,"identifyGesture: Enter.");
		for(String templatename : VariableData.GESTURE_ARR) {
			LogUtils.LOGD(TAG,"identifyGesture: " + templatename);
			identifyRect = null;
			if (!templatename.equals("tiao")) {
				if (templatename.equals("dun") && VariableData.dunIdentifyRect != null)
					identifyRect = VariableData.dunIdentifyRect;
				else if (templatename.equals("pa") && VariableData.paIdentifyRect != null)
					identifyRect = VariableData.paIdentifyRect;
				if(identifyRect != null) {
					LogUtils.LOGD(TAG, templatename + " rect: x=" + identifyRect.x +
							", y=" + identifyRect.y + ", width=" + identifyRect.width + ", height=" + identifyRect.height);
					Mat mat = matSafeCut(Original_image, identifyRect);
					// matSafeCut returns null when the rect starts outside the frame, so both the
					// test and the release guard against null.
					if(mat != null && ColorUtils.isContainYellowPix2(mat)){
						vector.add(templatename);
					}
					if(mat != null)
						mat.release();
				}else{
					LogUtils.LOGD(TAG, "identifyGesture: " + templatename + " No AI identify&manual rect !!!");
				}
			}
		}
		LogUtils.LOGD(TAG,"identifyGesture: Exit.");
		return vector;
	}

	/**
	 * Returns VariableData.kaijing_key when the sight rect holds yellow pixels. Otherwise returns
	 * an empty string, including when no sight rect is set.
	 */
	public String identifySightStatus(){
		String kaijing = "";
		Rect identifyRect = null;
		LogUtils.LOGD(TAG,"identifySightStatus: Enter.");
		if(VariableData.sightIdentifyRect != null){
			identifyRect = VariableData.sightIdentifyRect;
		}else{
			LogUtils.LOGD(TAG, "identifySightStatus: Manual sight identify rect set, now to check sight status.");
			return kaijing;
		}
		if(identifyRect != null){
			Mat mat = matSafeCut(Original_image, identifyRect);
			if(ColorUtils.isContainYellowPix2(mat)){
				LogUtils.LOGD(TAG,"identifySightStatus: Exit. Sight on.");
				if(mat != null)
					mat.release();
				kaijing = VariableData.kaijing_key;
				return kaijing;
			}
			if(mat != null)
				mat.release();
		}else{
			LogUtils.LOGD(TAG, "identifySightStatus: No sight identify and manual rect !!!");
		}
		LogUtils.LOGD(TAG,"identifySightStatus: Exit. Sight off.");
		return kaijing;
	}

	/**
	 * Finds which gun slot is active, then matches its crop against every template in
	 * gun_templateNames order. A crop with red pixels short-circuits to NO_BULLET with a fixed
	 * score of 0.95. Returns null when no slot is active, no template fits, or the best score is
	 * not above GUN_SIMILARITY_MIN.
	 */
	public ImageIdentify identifySelectGun(Vector<String> gun_templateNames, HashMap<String, Mat> gun_templateMaps){
		RecognitionResult result = null;
		String gunName = "";
		Mat templateMat = null;
		ImageIdentify finalResult = null;

		LogUtils.LOGD(TAG,"identifySelectGun: Enter.");
		checkSelectGun();
		if(mSelectGunMat == null) {
			LogUtils.LOGE(TAG,"identifySelectGun: Exit. No gun selected.");
			return finalResult;
		}

		if(ColorUtils.isContainRedPix(mSelectGunMat)){
			finalResult = new ImageIdentify();
			finalResult.isRecognition = true;
			finalResult.like = 0.95;
			finalResult.pic_name = VariableData.NO_BULLET;
			LogUtils.LOGD(TAG, "identifySelectGun: Exit. Reloading bullet.");
			mSelectGunMat.release();
			mSelectGunMat = null;
			return finalResult;
		}else{
			Size size;
			Mat dstMat = new Mat();
			Mat tmpMat = new Mat();
			// The crop is turned gray, passed through weaponColorConvert and halved.
			// calculateWeaponPicScale repeats these same three steps, so its scale fits this
			// stage.
			Imgproc.cvtColor(mSelectGunMat, tmpMat, Imgproc.COLOR_BGR2GRAY);
			ColorUtils.weaponColorConvert(tmpMat);
			size = new Size(mSelectGunMat.width() / 2, mSelectGunMat.height() / 2);
			Imgproc.resize(tmpMat, dstMat, size);
			tmpMat.release();

			mSelectGunMat.release();
			mSelectGunMat = dstMat;
		}
		for(String templatename : gun_templateNames) {
			templateMat = gun_templateMaps.get(templatename);
			if(templateMat != null) {
				// Here a template the same size as the crop is allowed, giving one score. The
				// IdentifyBean overload requires the template to be strictly smaller.
				if(mSelectGunMat.width() >= templateMat.width() && mSelectGunMat.height() >= templateMat.height()) {
					RecognitionResult tmpResult = recognition(mSelectGunMat, templateMat);
					// Strictly greater, so on equal scores the earlier template keeps the win.
					if (tmpResult != null && (result == null || tmpResult.like > result.like)) {
						result = tmpResult;
						gunName = templatename;
					}
				}else{
					LogUtils.LOGE(TAG, "identifySelectGun: Size error !!!");
				}
			}
		}

		if(mSelectGunMat != null) {
			mSelectGunMat.release();
			mSelectGunMat = null;
		}

		if(result == null){
			LogUtils.LOGE(TAG, "identifySelectGun: Exit. No template matched.");
			return finalResult;
		}
		LogUtils.LOGD(TAG, "identifySelectGun: resultGun-> " + gunName + ", like " + result.like * 100 + "%");
		if(result.like > GUN_SIMILARITY_MIN){
			finalResult = new ImageIdentify();
			finalResult.isRecognition = true;
			finalResult.like = result.like;
			finalResult.pic_name = gunName;
		}
		LogUtils.LOGD(TAG,"identifySelectGun: Exit.");
		return finalResult;
	}

	/**
	 * Same flow as the overload above, except the half-size crop is further scaled by
	 * VariableData.mWeaponScale when that is non-zero. Templates are taken in list order.
	 */
	public ImageIdentify identifySelectGun(ArrayList<IdentifyBean> list){
		RecognitionResult result = null;
		String gunName = "";
		ImageIdentify finalResult = null;

		LogUtils.LOGD(TAG,"identifySelectGun: Enter.");
		checkSelectGun();
		if(mSelectGunMat == null) {
			LogUtils.LOGE(TAG,"identifySelectGun: Exit. No gun selected.");
			return finalResult;
		}

		if(ColorUtils.isContainRedPix(mSelectGunMat)){
			finalResult = new ImageIdentify();
			finalResult.isRecognition = true;
			finalResult.like = 0.95;
			finalResult.pic_name = VariableData.NO_BULLET;
			LogUtils.LOGD(TAG, "identifySelectGun: Exit. Reloading bullet.");
			mSelectGunMat.release();
			mSelectGunMat = null;
			return finalResult;
		}else{
			Size size;
			Mat dstMat = new Mat();
			Mat tmpMat = new Mat();
			Imgproc.cvtColor(mSelectGunMat, tmpMat, Imgproc.COLOR_BGR2GRAY);
			ColorUtils.weaponColorConvert(tmpMat);
			size = new Size(mSelectGunMat.width() / 2, mSelectGunMat.height() / 2);
			Imgproc.resize(tmpMat, dstMat, size);
			tmpMat.release();

			mSelectGunMat.release();
			mSelectGunMat = dstMat;
			// mWeaponScale is the factor calculateWeaponPicScale found on the same half-size crop.
			// For example, a 300x100 crop halves to 150x50, and with scale 1.2 becomes 180x60.
			if(VariableData.mWeaponScale != 0){
				int dst_width = (int)(mSelectGunMat.width() * VariableData.mWeaponScale);
				int dst_height = (int)(mSelectGunMat.height() * VariableData.mWeaponScale);
				dstMat = new Mat();
				Imgproc.resize(mSelectGunMat, dstMat, new Size(dst_width, dst_height));
				mSelectGunMat.release();
				mSelectGunMat = dstMat;
			}
		}
		for(IdentifyBean tmp : list) {
			if(mSelectGunMat.width() > tmp.getMat().width() && mSelectGunMat.height() > tmp.getMat().height()) {
				RecognitionResult tmpResult = recognition(mSelectGunMat, tmp.getMat());
				if (tmpResult != null && (result == null || tmpResult.like > result.like)) {
					result = tmpResult;
					gunName = tmp.getName();
				}
			}else{
				LogUtils.LOGE(TAG, "identifySelectGun: Size error !!!");
			}
		}

		if(mSelectGunMat != null) {
			mSelectGunMat.release();
			mSelectGunMat = null;
		}

		if(result == null){
			LogUtils.LOGE(TAG, "identifySelectGun: Exit. No template matched.");
			return finalResult;
		}
		LogUtils.LOGD(TAG, "identifySelectGun: resultGun-> " + gunName + ", like " + result.like * 100 + "%");
		if(result.like > GUN_SIMILARITY_MIN){
			finalResult = new ImageIdentify();
			finalResult.isRecognition = true;
			finalResult.like = result.like;
			finalResult.pic_name = gunName;
		}
		LogUtils.LOGD(TAG,"identifySelectGun: Exit.");
		return finalResult;
	}

	/**
	 * Sets mSelectGunMat to the crop of the first gun rect that has yellow pixels. Records the
	 * slot in VariableData.mCurGunIndex: 0 for rect 1, 1 for rect 2, -1 for neither. Both rects
	 * must be set, or nothing changes.
	 */
	private void checkSelectGun(){
		LogUtils.LOGD(TAG, "checkSelectGun: Enter.");
		if(VariableData.gunIdentifyRect1 == null || VariableData.gunIdentifyRect2 == null) {
			LogUtils.LOGE(TAG, "checkSelectGun: Gun identify rect no set !!!");
			return;
		}
		mSelectGunMat = matSafeCut(Original_image, VariableData.gunIdentifyRect1);
		if(! ColorUtils.isContainYellowPix(mSelectGunMat)){
			mSelectGunMat.release();
			mSelectGunMat = null;
			mSelectGunMat = matSafeCut(Original_image, VariableData.gunIdentifyRect2);
			if(! ColorUtils.isContainYellowPix(mSelectGunMat)){
				mSelectGunMat.release();
				mSelectGunMat = null;
				VariableData.mCurGunIndex = -1;
				LogUtils.LOGD(TAG, "checkSelectGun: No gun select.");
			}else{
				VariableData.mCurGunIndex = 1;
			}
		}else{
			VariableData.mCurGunIndex = 0;
		}
		LogUtils.LOGD(TAG, "checkSelectGun: Exit. gun index " + VariableData.mCurGunIndex);
	}
	
	/**
	 * Writes mat as a PNG in the shared tmp directory, replacing any file of the same name. The
	 * bitmap takes mat's size, and matToBitmap expects an 8-bit Mat with 1, 3 or 4 channels. IO
	 * failures are logged, not thrown.
	 */
	private void saveMat2File(Mat mat, String fileName){
		LogUtils.LOGD(TAG, "saveMat2File: Enter.");
		Bitmap bmp = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mat, bmp);
		 try {
			 LogUtils.LOGD(TAG, "saveMat2File: Now to save " + fileName);
			 File dir = new File("/data/local/tmp/galbemex/");
			 if(!(dir.exists() && dir.isDirectory())) {//判断文件目录是否存在
				 LogUtils.LOGD(TAG, "saveMat2File: galbemex dir not exist, mkdir.");
				 dir.mkdirs();
			 }
			 java.io.File tmpFile = new java.io.File("/data/local/tmp/galbemex/", fileName);
	            if (!tmpFile.exists()) {
	                tmpFile.createNewFile();
	            }
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            bmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
	            byte[] bitmapdata = bos.toByteArray();

	            FileOutputStream fos = new FileOutputStream(tmpFile);
	            try {
	                fos.write(bitmapdata);
	                fos.flush();
	            } finally {
	                fos.close();
	            }
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.LOGE(TAG, "saveMat2File: IOException " + e.getMessage());
		}
		// Recycled after the write, whether or not the write succeeded.
		bmp.recycle();
		LogUtils.LOGD(TAG, "saveMat2File: Exit.");
	}
	
	/**
	 * Saves mat tiled three times side by side, so a 40-pixel-wide crop is written 120 wide. Uses
	 * the same directory and error handling as saveMat2File.
	 */
	private void saveMat2SightsFile(Mat mat, String fileName){
		LogUtils.LOGD(TAG, "saveMat2SightsFile: Enter.");
		LogUtils.LOGD(TAG, "saveMat2SightsFile: original width = " + mat.width());
		Bitmap tmpBmp1 = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mat, tmpBmp1);
		Bitmap tmpBmp2 = add2Bitmap(tmpBmp1, tmpBmp1);
		// Joining tmpBmp2 with tmpBmp1 gives a width of 2w + w. Both inputs are recycled only
		// after this call.
		Bitmap dstBmp = add2Bitmap(tmpBmp2, tmpBmp1);
		tmpBmp1.recycle();
		tmpBmp2.recycle();
		LogUtils.LOGD(TAG, "saveMat2SightsFile: dst width = " + dstBmp.getWidth());
		try {
			LogUtils.LOGD(TAG, "saveMat2SightsFile: Now to save " + fileName);
			File dir = new File("/data/local/tmp/galbemex/");
			if (!(dir.exists() && dir.isDirectory())) {//判断文件目录是否存在
				LogUtils.LOGD(TAG, "saveMat2SightsFile: galbemex dir not exist, mkdir.");
				dir.mkdirs();
			}
			java.io.File tmpFile = new java.io.File("/data/local/tmp/galbemex/", fileName);
			if (!tmpFile.exists()) {
				tmpFile.createNewFile();
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			dstBmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
			byte[] bitmapdata = bos.toByteArray();

			FileOutputStream fos = new FileOutputStream(tmpFile);
			try {
				fos.write(bitmapdata);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.LOGE(TAG, "saveMat2SightsFile: IOException " + e.getMessage());
		}
		dstBmp.recycle();
		LogUtils.LOGD(TAG, "saveMat2SightsFile: Exit.");
	}
	
	/**
	 * Same as saveMat2SightsFile but tiled four times: tmpBmp2 is joined with itself, so a
	 * 40-pixel crop is written 160 wide.
	 */
	private void saveMat2SightsFile2(Mat mat, String fileName){
		LogUtils.LOGD(TAG, "saveMat2SightsFile: Enter.");
		LogUtils.LOGD(TAG, "saveMat2SightsFile: original width = " + mat.width());
		Bitmap tmpBmp1 = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mat, tmpBmp1);
		Bitmap tmpBmp2 = add2Bitmap(tmpBmp1, tmpBmp1);
		Bitmap dstBmp = add2Bitmap(tmpBmp2, tmpBmp2);
		tmpBmp1.recycle();
		tmpBmp2.recycle();
		LogUtils.LOGD(TAG, "saveMat2SightsFile: dst width = " + dstBmp.getWidth());
		try {
			LogUtils.LOGD(TAG, "saveMat2SightsFile: Now to save " + fileName);
			File dir = new File("/data/local/tmp/galbemex/");
			if (!(dir.exists() && dir.isDirectory())) {//判断文件目录是否存在
				LogUtils.LOGD(TAG, "saveMat2SightsFile: galbemex dir not exist, mkdir.");
				dir.mkdirs();
			}
			java.io.File tmpFile = new java.io.File("/data/local/tmp/galbemex/", fileName);
			if (!tmpFile.exists()) {
				tmpFile.createNewFile();
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			dstBmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
			byte[] bitmapdata = bos.toByteArray();

			FileOutputStream fos = new FileOutputStream(tmpFile);
			try {
				fos.write(bitmapdata);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.LOGE(TAG, "saveMat2SightsFile: IOException " + e.getMessage());
		}
		dstBmp.recycle();
		LogUtils.LOGD(TAG, "saveMat2SightsFile: Exit.");
	}
	
	/**
	 * Forgets the learned page layout, the edge offset and the accessory template lists. After
	 * this, identifyAccessory finds no list and returns null until the lists are set again.
	 */
	public static void resetAccessoriesIdentifyData(){
		mAccessoriesStartY = 0;
		mAccessoriesStartX = 0;
		mAccessoriesWidth = 0;
		mAccessoriesHeight = 0;
		mQiangkouOffsetX = 0;
		mQiangkouOffsetY = 0;
		mQiangkouWidth = 0;
		mAccessoriesInterval = 0;
		mSightsOffsetX = 0;
		mSightsOffsetY = 0;
		VariableData.mScreenEdgeOffset = -1;
		if(VariableData.buttList != null){
			VariableData.buttList.clear();
			VariableData.buttList = null;
		}
		if(VariableData.gripList != null){
			VariableData.gripList.clear();
			VariableData.gripList = null;
		}
		if(VariableData.muzzleList != null){
			VariableData.muzzleList.clear();
			VariableData.muzzleList = null;
		}
	}
	
	/**
	 * Decides from one frame whether the backpack page is open. While it is, this fills in any
	 * missing layout parts and snapshots the frame for identifyAccessories. The layout steps run
	 * in order: accessory rect, then qiangkou rect, then sights rect. Each step runs only while
	 * its fields are still zero.
	 */
	public boolean isAccessoriesPageOpen(){
		LogUtils.LOGD(TAG, "isAccessoriesPageOpen: Enter.");
		boolean identifyOK = true;
		boolean backpackOpen = false;
		Rect rect;
		int width;
		int height;
		// Default probe: the bottom 200 rows of the last quarter, starting 20 pixels in and 80
		// pixels narrower. On a 1080-wide frame, this is x 830 with width 190.
		if(VariableData.bagTagRect == null) {
			width = Original_image.width() / 4 - 80;
			height = 200;
			int x = Original_image.width() / 4 * 3 + 20;
			int y = Original_image.height() - height;
			rect = new Rect(x, y, width, height);
		}else{
			LogUtils.LOGD(TAG, "isAccessoriesPageOpen: bagTagRect already set.");
			rect = VariableData.bagTagRect;
			width = rect.width;
			height = rect.height;
		}
		Mat mat = matSafeCut(Original_image, rect);
		// Original_image comes from bitmapToMat, so channels are read as R, G, B and alpha.
		byte[] pixel = new byte[mat.channels()];
		if(VariableData.testFlag && VariableData.testType == 19){
			saveMat2File(mat, "bagTag.png");
			VariableData.testFlag = false;
		}
		int w = 0, b = 0, pw = 0, y = 0;
		int max_line = 0;
		for(int i = 0; i < height; i++){
			int line = 0;
			for(int j = 0; j < width; j++){
				mat.get(i, j, pixel);
				int r = ((int)(pixel[0] & 0xff));
				int g = ((int)(pixel[1] & 0xff));
				int bb = ((int)(pixel[2] & 0xff));
				// The white, near-white and black buckets are exclusive. The y and line counts are
				// tested separately and can overlap them.
				if(r == 255 && g == 255 && bb == 255)
					pw++;
				else if(r > 220 && g > 220 && bb > 220)
					w++;
				else if(r == 0 && g == 0 && bb == 0)
					b++;
				if(r > 210 && r < 220 && g > 100 && g < 120 && bb > 32 && bb < 40)
					y++;
				//橙色线像素
				if(r > 215 && bb < 30 && g > 150 && g < 180)
					line++;
			}
			if(max_line < line)
				max_line = line;
		}
		
		// Widest orange row as a whole percent of the probe width; for example, 100 pixels of 190
		// gives 52.
		int max_line_ratio = max_line * 100 / (width);
		mat.release();
		LogUtils.LOGD(TAG, "isAccessoriesPageOpen: whitePixCount = " + w + ", pureWhitePixCount = " + pw + ", blackPixCount = " + b + ", yellowPixCount = " + y);
		LogUtils.LOGD(TAG, "isAccessoriesPageOpen: Orange line max ratio " + (max_line * 100 / (width)) + "%");
		// Any one signal is enough: many near-white pixels together with some black, many pixels
		// in the y range, or an orange row more than 40 percent wide.
		if((w > 6500 && b > 80) || y > 1800 || max_line_ratio > 40){
			backpackOpen = true;
			if(mAccessoriesStartY == 0 || mAccessoriesStartX == 0 || mAccessoriesWidth == 0 || mAccessoriesHeight == 0){
				findAccessoriesRect();
			}else{
				LogUtils.LOGD(TAG, "isAccessoriesPageOpen: Accessories rect already identify.");
				LogUtils.LOGD(TAG, "isAccessoriesPageOpen: (" + mAccessoriesStartX + ", " +
						mAccessoriesStartY + ", " + mAccessoriesWidth + ", " + mAccessoriesHeight + ")");
				// The testType values below each select one debug dump, and each clears testFlag,
				// so one request produces one dump.
				if(VariableData.testFlag && VariableData.testType == 22){//截取数字处白线
					rect = new Rect(0, mAccessoriesStartY, Original_image.width(), mAccessoriesHeight);
					mat = matSafeCut(Original_image, rect);
					Mat dst = new Mat();
					Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
					saveMat2File(dst, "screenshot-line2.png");
					VariableData.testFlag = false;
					mat.release();
					dst.release();
				}
				
				if(VariableData.testFlag && VariableData.testType == 23){
					rect = new Rect(mAccessoriesStartX, mAccessoriesStartY, 
							mAccessoriesWidth, mAccessoriesHeight);
					mat = matSafeCut(Original_image, rect);
					Mat dst = new Mat();
					Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
					saveMat2File(dst, "weapon2.png");
					mat.release();
					dst.release();
					VariableData.testFlag = false;
				}
				if(VariableData.testFlag && VariableData.testType == 24){
					rect = new Rect(mAccessoriesStartX + mAccessoriesWidth, mAccessoriesStartY, 
							mAccessoriesWidth - 1, mAccessoriesHeight);
					mat = matSafeCut(Original_image, rect);
					Mat dst = new Mat();
					Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
					saveMat2File(dst, "weapon1.png");
					mat.release();
					dst.release();
					VariableData.testFlag = false;
				}
			}
			if(mAccessoriesStartY != 0 && mAccessoriesStartX != 0
					&& mAccessoriesWidth != 0 && mAccessoriesHeight != 0){
				// The right column, starting at mAccessoriesStartX + mAccessoriesWidth, is tried
				// first, then the left one. The offsets found are relative to whichever column was
				// read, and identifyAccessories later applies them to both columns alike.
				if(mQiangkouOffsetX == 0 || mQiangkouOffsetY == 0
						|| mQiangkouWidth == 0 || mAccessoriesInterval == 0){
					rect = new Rect(mAccessoriesStartX + mAccessoriesWidth, 
							mAccessoriesStartY, mAccessoriesWidth * 2 / 5, mAccessoriesHeight);
					mat = matSafeCut(Original_image, rect);
					Mat dst = new Mat();
					Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
					mat.release();
					if(!findAccessoriesFinalRect(dst)){
						dst.release(); 
						rect = new Rect(mAccessoriesStartX, 
								mAccessoriesStartY, mAccessoriesWidth * 2 / 5, mAccessoriesHeight);
						mat = matSafeCut(Original_image, rect);
						dst = new Mat();
						Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
						mat.release();
						if(!findAccessoriesFinalRect(dst)){
							LogUtils.LOGD(TAG, "isAccessoriesPageOpen: Identify Qiangkou rect failed !!!");
						}
						dst.release();
					}else{
						dst.release();
					}
				}else{
					LogUtils.LOGD(TAG, "isAccessoriesPageOpen: Qiangkou rect already found.");
					LogUtils.LOGD(TAG, "isAccessoriesPageOpen: Qiangkou rect(" + 
							mQiangkouOffsetX + ", " + mQiangkouOffsetY + ", " + mQiangkouWidth
							+ ", " + mQiangkouWidth + ").");
					if(VariableData.testFlag && VariableData.testType == 25){
						int offsetX = mAccessoriesStartX + mAccessoriesWidth + mQiangkouOffsetX;
						int offsetY = mAccessoriesStartY + mQiangkouOffsetY;
						rect = new Rect(offsetX, offsetY, 
								mQiangkouWidth, mQiangkouWidth);
						mat = matSafeCut(Original_image, rect);
						Mat dst = new Mat();
						Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
						mat.release();
						ColorUtils.colorConvert2(dst, PEIJIAN_COLOR_THRESHOLD);
						saveMat2File(dst, "qiangkou1.png");
						dst.release();
						offsetY = mAccessoriesStartY + mQiangkouOffsetY
								+ mQiangkouWidth + mAccessoriesInterval - 3;
						rect = new Rect(offsetX, offsetY, 
								mQiangkouWidth, mQiangkouWidth);
						mat = matSafeCut(Original_image, rect);
						dst = new Mat();
						Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
						mat.release();
						ColorUtils.colorConvert2(dst, PEIJIAN_COLOR_THRESHOLD);
						saveMat2File(dst, "woba1.png");
						dst.release();
						offsetY = mAccessoriesStartY + mQiangkouOffsetY
								+ mQiangkouWidth * 3 + mAccessoriesInterval * 3 - 10;
						rect = new Rect(offsetX, offsetY, 
								mQiangkouWidth, mQiangkouWidth + 8);
						mat = matSafeCut(Original_image, rect);
						dst = new Mat();
						Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
						mat.release();
						ColorUtils.colorConvert2(dst, PEIJIAN_COLOR_THRESHOLD);
						saveMat2File(dst, "qiangtuo1.png");
						dst.release();
						VariableData.testFlag = false;
					}
					
					if(VariableData.testFlag && VariableData.testType == 26){
						int offsetX = mAccessoriesStartX + mQiangkouOffsetX + 3;
						int offsetY = mAccessoriesStartY + mQiangkouOffsetY + 4;
						rect = new Rect(offsetX, offsetY, 
								mQiangkouWidth, mQiangkouWidth - 6);
						mat = matSafeCut(Original_image, rect);
						Mat dst = new Mat();
						Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
						mat.release();
						saveMat2File(dst, "qiangkou2.png");
						dst.release();
						offsetX = mAccessoriesStartX + mQiangkouOffsetX + 3;
						offsetY = mAccessoriesStartY + mQiangkouOffsetY
								+ mQiangkouWidth + mAccessoriesInterval + 4;
						rect = new Rect(offsetX, offsetY, 
								mQiangkouWidth, mQiangkouWidth - 6);
						mat = matSafeCut(Original_image, rect);
						dst = new Mat();
						Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
						mat.release();
						saveMat2File(dst, "woba2.png");
						dst.release();
						offsetX = mAccessoriesStartX + mQiangkouOffsetX + 3;
						offsetY = mAccessoriesStartY + mQiangkouOffsetY
								+ mQiangkouWidth * 3 + mAccessoriesInterval * 3 + 4;
						rect = new Rect(offsetX, offsetY, 
								mQiangkouWidth, mQiangkouWidth - 6);
						mat = matSafeCut(Original_image, rect);
						dst = new Mat();
						Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
						mat.release();
						saveMat2File(dst, "qiangtuo2.png");
						dst.release();
						VariableData.testFlag = false;
					}
				}
				// This must run after the qiangkou step, because findAccessoriesSightsRect
				// subtracts mQiangkouWidth to get mSightsOffsetX. The probe is the quarter-height
				// band just below the middle of the column, in its right half.
				if(mSightsOffsetX == 0 || mSightsOffsetY == 0){
					LogUtils.LOGD(TAG, "isAccessoriesPageOpen: To identify Sights rect.");
					int offsetX = mAccessoriesStartX + mAccessoriesWidth + (mAccessoriesWidth / 2);
					int offsetY = mAccessoriesStartY + (mAccessoriesHeight / 2);
					rect = new Rect(offsetX, offsetY, 
							mAccessoriesWidth / 2, mAccessoriesHeight / 4);
					mat = matSafeCut(Original_image, rect);
					Mat dst = new Mat();
					Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
					mat.release();
					if(!findAccessoriesSightsRect(dst)){
						dst.release(); 
						offsetX = mAccessoriesStartX + (mAccessoriesWidth / 2);
						offsetY = mAccessoriesStartY + (mAccessoriesHeight / 2);
						rect = new Rect(offsetX, offsetY, 
								mAccessoriesWidth / 2, mAccessoriesHeight / 4);
						mat = matSafeCut(Original_image, rect);
						dst = new Mat();
						Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
						mat.release();
						if(!findAccessoriesSightsRect(dst)){
							LogUtils.LOGD(TAG, "isAccessoriesPageOpen: Identify Sights rect failed !!!");
						}else{
							LogUtils.LOGD(TAG, "isAccessoriesPageOpen: Identify Sights rect OK.");
						}
						dst.release();
					}else{
						dst.release();
					}
				}else{
					LogUtils.LOGD(TAG, "isAccessoriesPageOpen: Sights rect already found.");
					if(VariableData.testFlag && VariableData.testType == 27){
						int offsetX = mAccessoriesStartX + mAccessoriesWidth + mSightsOffsetX + 3;
						int offsetY = mAccessoriesStartY + mSightsOffsetY + 3;
						rect = new Rect(offsetX, offsetY, 
								mQiangkouWidth - 6, mQiangkouWidth - 6);
						mat = matSafeCut(Original_image, rect);
						Mat dst = new Mat();
						Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
						mat.release();
						mat = dst;
						Point center = new Point(mat.width() / 2.0, mat.height() / 2.0);
						dst = mat.clone();
						Mat mRotMat = Imgproc.getRotationMatrix2D(center, 90, 1);
						Imgproc.warpAffine(mat, dst, mRotMat, dst.size(), Imgproc.INTER_NEAREST);
						mat.release();
						rect = new Rect(0, dst.height() * 2 / 3, dst.width(), dst.height() / 3 - 1);
						mat = matSafeCut(dst, rect);
						dst.release();
						dst = mat;
						saveMat2File(dst, "sights1.png");
						dst.release();
						mat.release();
						VariableData.testFlag = false;
					}
					if(VariableData.testFlag && VariableData.testType == 28){
						int offsetX = mAccessoriesStartX + mSightsOffsetX + 3;
						int offsetY = mAccessoriesStartY + mSightsOffsetY + 3;
						rect = new Rect(offsetX, offsetY, 
								mQiangkouWidth - 6, mQiangkouWidth - 6);
						mat = matSafeCut(Original_image, rect);
						Mat dst = new Mat();
						Imgproc.cvtColor(mat, dst,  Imgproc.COLOR_BGR2GRAY);
						mat.release();
						mat = dst;
						Point center = new Point(mat.width() / 2.0, mat.height() / 2.0);
						dst = mat.clone();
						Mat mRotMat = Imgproc.getRotationMatrix2D(center, 90, 1);
						Imgproc.warpAffine(mat, dst, mRotMat, dst.size(), Imgproc.INTER_NEAREST);
						mat.release();
						rect = new Rect(0, dst.height() * 2 / 3, dst.width(), dst.height() / 3 - 1);
						mat = matSafeCut(dst, rect);
						dst.release();
						dst = mat;
						saveMat2File(dst, "sights2.png");
						mat.release();
						dst.release();
						VariableData.testFlag = false;
					}
				}
				// The layout counts as complete only when every qiangkou and sights field is
				// non-zero.
				if(mQiangkouOffsetX == 0 || mQiangkouOffsetY == 0
						|| mQiangkouWidth == 0 || mAccessoriesInterval == 0
						|| mSightsOffsetX == 0 || mSightsOffsetY == 0)
					identifyOK = false;
			}else{
				identifyOK = false;
			}
		}
		if(VariableData.testFlag && VariableData.testType == 88){
			clearTestShotPic();
			VariableData.testFlag = false;
		}

		LogUtils.LOGD(TAG, "isAccessoriesPageOpen: backpackOpen = " + backpackOpen + ", identifyOK = " + identifyOK);
		// The snapshot is also taken when manual sights or bag-tag rects exist, so
		// identifyAccessories can run with only partial automatic layout. The previous snapshot is
		// released first.
		if(backpackOpen && (identifyOK || VariableData.mIsSightsRectSet || VariableData.bagTagRect != null)){
			if(mOriginalImgClone != null){
				LogUtils.LOGD(TAG, "isAccessoriesPageOpen: mOriginalImgClone release.");
				mOriginalImgClone.release();
			}
			mOriginalImgClone = Original_image.clone();
			if(mOriginalImgClone != null)
				LogUtils.LOGD(TAG, "isAccessoriesPageOpen: mOriginalImgClone OK.");
			else{
				LogUtils.LOGD(TAG, "isAccessoriesPageOpen: mOriginalImgClone failed !!!");
			}
		}
		
		LogUtils.LOGD(TAG, "isAccessoriesPageOpen: Exit.");
		return backpackOpen;
	}
	
	/**
	 * Reads muzzle, grip and butt for both weapons from the last open-page snapshot and returns
	 * JSON shaped like {"weapon0":"a_b_c","weapon1":"a_b_c","sights":"1-0"}, with "null" for an
	 * empty slot. Returns null when there is no snapshot, on JSONException, or when there is no
	 * muzzleRect1 and the computed muzzle rect has a zero field. On success the snapshot is
	 * released, so a second call returns null until a new snapshot is taken.
	 */
	public String identifyAccessories(){
		String result = null;
		LogUtils.LOGD(TAG, "identifyAccessories: Enter.");
		if(mOriginalImgClone != null){
			JSONObject tmpObj;
			try {
				tmpObj = new JSONObject();
				String tmpStr;
				Rect rect;
				int offsetX;
				int offsetY;
				int width;
				int height;
				LogUtils.LOGD(TAG, "identifyAccessories: Backpack open->close, now to identify accessories.");
				width = mQiangkouWidth;
				height = mQiangkouWidth;
				offsetX = mAccessoriesStartX + mAccessoriesWidth + mQiangkouOffsetX;
				offsetY = mAccessoriesStartY + mQiangkouOffsetY;
				if(VariableData.muzzleRect1 != null){
					LogUtils.LOGD(TAG, "identifyAccessories: muzzleRect1 already set.");
					width = VariableData.muzzleRect1.width;
					height = VariableData.muzzleRect1.height;
					offsetX = VariableData.muzzleRect1.x;
					offsetY = VariableData.muzzleRect1.y;
				} else if(offsetX == 0 || offsetY == 0 || width == 0 || height == 0){
					LogUtils.LOGD(TAG, "identifyAccessories: No identify qiangkou rect.");
					return null;
				}
				String muzzle = identifyAccessory(offsetX, offsetY, 
						width, height, VariableData.muzzleList);
				LogUtils.LOGD(TAG, "identifyAccessories: Weapon1 muzzle-> " + muzzle);
				// Drops an 8-character prefix and the 4-character ".png" suffix. A name shorter
				// than 12 characters throws StringIndexOutOfBoundsException.
				if(muzzle != null)
					tmpStr= muzzle.substring(8, muzzle.length() - 4);
				else
					tmpStr = "null";
				
				if(VariableData.testFlag && VariableData.testType == 33){//截取tag
					offsetX = VariableData.bagTagRect.x;
					offsetY = VariableData.bagTagRect.y;
					width = VariableData.bagTagRect.width;
					height = VariableData.bagTagRect.height;
					rect = new Rect(offsetX, offsetY, 
							width, height);
					Mat mat = matSafeCut(mOriginalImgClone, rect);
					saveMat2File(mat, "bagtag.png");
					mat.release();
					VariableData.testFlag = false;
				}
				if(VariableData.testFlag && VariableData.testType == 34){//截取WeaponPeijian1
					rect = new Rect(offsetX, offsetY, 
							width, width);
					Mat mat = matSafeCut(mOriginalImgClone, rect);
					Imgproc.cvtColor(mat, mat,  Imgproc.COLOR_BGR2GRAY);
					ColorUtils.colorConvert2(mat, PEIJIAN_COLOR_THRESHOLD);
					saveMat2File(mat, "qiangkou1.png");
					mat.release();
					VariableData.testFlag = false;
				}
				// Grip slot: one slot pitch (qiangkou width plus interval) below the muzzle,
				// raised 3 pixels and 3 taller. offsetX carries over from the muzzle step,
				// including a manual muzzleRect1.x. With startY 500, offsetY 20, width 60 and
				// interval 10, this gives y 587.
				offsetY = mAccessoriesStartY + mQiangkouOffsetY
						+ mQiangkouWidth + mAccessoriesInterval - 3;
				width = mQiangkouWidth;
				height = mQiangkouWidth + 3;
				if(VariableData.gripRect1 != null){
					width = VariableData.gripRect1.width;
					height = VariableData.gripRect1.height;
					offsetX = VariableData.gripRect1.x;
					offsetY = VariableData.gripRect1.y;
				}
				String grip = identifyAccessory(offsetX, offsetY, 
						width, height, VariableData.gripList);
				LogUtils.LOGD(TAG, "identifyAccessories: Weapon1 grip-> " + grip);
				if(grip != null)
					tmpStr = tmpStr + "_" + grip.substring(6, grip.length() - 4);
				else
					tmpStr = tmpStr + "_" + "null";
				// Butt slot: three pitches below the muzzle, raised 10 pixels and 8 taller. With
				// the numbers above, this gives y 720.
				offsetY = mAccessoriesStartY + mQiangkouOffsetY
						+ mQiangkouWidth * 3 + mAccessoriesInterval * 3 - 10;
				width = mQiangkouWidth;
				height = mQiangkouWidth + 8;
				if(VariableData.buttRect1 != null){
					width = VariableData.buttRect1.width;
					height = VariableData.buttRect1.height;
					offsetX = VariableData.buttRect1.x;
					offsetY = VariableData.buttRect1.y;
				}
				String butt = identifyAccessory(offsetX, offsetY, 
						width, height, VariableData.buttList);
				LogUtils.LOGD(TAG, "identifyAccessories: Weapon1 butt-> " + butt);
				if(butt != null)
					tmpStr = tmpStr + "_" + butt.substring(6, butt.length() - 4);
				else
					tmpStr = tmpStr + "_" + "null";
				tmpObj.put("weapon0", tmpStr);
				offsetX = mAccessoriesStartX + mQiangkouOffsetX;
				offsetY = mAccessoriesStartY + mQiangkouOffsetY;
				width = mQiangkouWidth;
				height = mQiangkouWidth;
				if(VariableData.muzzleRect2 != null){
					width = VariableData.muzzleRect2.width;
					height = VariableData.muzzleRect2.height;
					offsetX = VariableData.muzzleRect2.x;
					offsetY = VariableData.muzzleRect2.y;
				}
				muzzle = identifyAccessory(offsetX, offsetY, 
						width, height, VariableData.muzzleList);
				LogUtils.LOGD(TAG, "identifyAccessories: Weapon2 muzzle-> " + muzzle);
				if(muzzle != null)
					tmpStr = muzzle.substring(8, muzzle.length() - 4);
				else
					tmpStr = "null";
				offsetY = mAccessoriesStartY + mQiangkouOffsetY
						+ mQiangkouWidth + mAccessoriesInterval - 3;
				width = mQiangkouWidth;
				height = mQiangkouWidth + 3;
				if(VariableData.gripRect2 != null){
					width = VariableData.gripRect2.width;
					height = VariableData.gripRect2.height;
					offsetX = VariableData.gripRect2.x;
					offsetY = VariableData.gripRect2.y;
				}
				grip = identifyAccessory(offsetX, offsetY, 
						width, height, VariableData.gripList);
				LogUtils.LOGD(TAG, "identifyAccessories: Weapon2 grip-> " + grip);
				if(grip != null)
					tmpStr = tmpStr + "_" + grip.substring(6, grip.length() - 4);
				else
					tmpStr = tmpStr + "_" + "null";
				offsetY = mAccessoriesStartY + mQiangkouOffsetY
						+ mQiangkouWidth * 3 + mAccessoriesInterval * 3 - 10;
				width = mQiangkouWidth;
				height = mQiangkouWidth + 8;
				if(VariableData.buttRect2 != null){
					width = VariableData.buttRect2.width;
					height = VariableData.buttRect2.height;
					offsetX = VariableData.buttRect2.x;
					offsetY = VariableData.buttRect2.y;
				}
				butt = identifyAccessory(offsetX, offsetY, 
						width, height, VariableData.buttList);
				LogUtils.LOGD(TAG, "identifyAccessories: Weapon2 butt-> " + butt);
				if(butt != null)
					tmpStr = tmpStr + "_" + butt.substring(6, butt.length() - 4);
				else
					tmpStr = tmpStr + "_" + "null";
				tmpObj.put("weapon1", tmpStr);
				
				// This must run before the "sights" entry is written, because it sets
				// mSight0TextType and mSight1TextType.
				screenshotSightMat2File();
				tmpObj.put("sights", "" + VariableData.mSight0TextType + "-" + VariableData.mSight1TextType);
				result = tmpObj.toString();
				mOriginalImgClone.release();
				mOriginalImgClone = null;
			} catch (JSONException e) {
				LogUtils.LOGE(TAG, "identifyAccessories: JSONException, msg-> " + e.getMessage());
				e.printStackTrace();
			}
		}
		LogUtils.LOGD(TAG, "identifyAccessories: Exit. result-> " + result);
		return result;
	}
	
	/**
	 * Crops the snapshot, binarizes it and applies mPeijianScale when that is non-zero, then
	 * returns the best template name or null. A crop with no white at its center is treated as
	 * empty and is not matched.
	 */
	private String identifyAccessory(int offsetX, int offsetY, int width, 
			int height, ArrayList<IdentifyBean> list){
		Rect rect = new Rect(offsetX, offsetY, width, height);
		Mat mat = matSafeCut(mOriginalImgClone, rect);
		// Converting to one channel reallocates mat, so the binarizing that follows does not write
		// into mOriginalImgClone.
		Imgproc.cvtColor(mat, mat,  Imgproc.COLOR_BGR2GRAY);
		ColorUtils.colorConvert2(mat, PEIJIAN_COLOR_THRESHOLD);
		if(VariableData.mPeijianScale != 0){
			// Scaled from the requested size; for example, 60x63 at 1.1 becomes 66x69.
			int dst_width = (int)(width * VariableData.mPeijianScale);
			int dst_height = (int)(height * VariableData.mPeijianScale);
			Mat dst = new Mat();
			Imgproc.resize(mat, dst, new Size(dst_width, dst_height));
			mat.release();
			mat = dst;
		}
		IdentifyResult identifyResult;
		String result = null;
		if(!ColorUtils.centerContainWhite(mat)) {
			mat.release();
			return result;
		}
		identifyResult = getMaxSimilarity(list, mat);
		LogUtils.LOGD(TAG, "identifyAccessory: name-> " + identifyResult.name
				+ ", similarity-> " + identifyResult.similarity);
		// Above 0.75 any template is accepted. Only the "butts-qt.png" template is also accepted
		// from just above 0.50.
		if(identifyResult.similarity > PEIJIAN_SIMILARITY_MIN)
			result = identifyResult.name;
		else if(identifyResult.similarity > 0.50f 
				&& identifyResult.name.contains("butts-qt.png"))
			result = identifyResult.name;
		mat.release();
		return result;
	}
	
	/**
	 * Finds the best match among templates no larger than mat. Returns the default IdentifyResult
	 * (0, "no identify") for a null or empty list or a null mat, and also when no score is above
	 * 0.
	 */
	private IdentifyResult getMaxSimilarity(ArrayList<IdentifyBean> list, Mat mat){
		LogUtils.LOGD(TAG, "getMaxSimilarity: Enter.");
		RecognitionResult identifyResult;
		IdentifyResult result = new IdentifyResult();
		if(list == null || list.size() <= 0 || mat == null){
			LogUtils.LOGD(TAG, "getMaxSimilarity: Param(s) error  !!!");
			return result;
		}
		for(IdentifyBean tmp : list) {
			if(mat.width() >= tmp.getMat().width() && mat.height() >= tmp.getMat().height()) {
				identifyResult = recognition(mat, tmp.getMat());
				if(identifyResult.like > result.similarity){
					result.similarity = identifyResult.like;
					result.name = tmp.getName();
				}
			}else{
				LogUtils.LOGD(TAG, "getMaxSimilarity: size out !!! " + tmp.getName());
			}
		}
		LogUtils.LOGD(TAG, "getMaxSimilarity: Exit.");
		return result;
	}
	
	/**
	 * Finds the grip scale from manual gripRect1 on the snapshot and stores it in
	 * VariableData.mPeijianScale. Returns null when gripRect1 is unset or no scale fits.
	 */
	public String calculatePeijianPicScale(){
		String result = null;
		Rect rect;
		int offsetX;
		int offsetY;
		int width;
		int height;
		if(VariableData.gripRect1 != null){
			offsetX = VariableData.gripRect1.x;
			offsetY = VariableData.gripRect1.y;
			width = VariableData.gripRect1.width;
			height = VariableData.gripRect1.height;
		}else{
			return null;
		}
		rect = new Rect(offsetX, offsetY, width, height);
		Mat mat = matSafeCut(mOriginalImgClone, rect);
		Imgproc.cvtColor(mat, mat,  Imgproc.COLOR_BGR2GRAY);
		ColorUtils.colorConvert2(mat, PEIJIAN_COLOR_THRESHOLD);
		result = getMaxSimilarityByDynamicSize(mat, VariableData.gripList);
		mat.release();
		if(result != null)
			VariableData.mPeijianScale = Double.parseDouble(result.split(",")[2]);
		return result;
	}
	
	/**
	 * Uses the same preprocessing as identifySelectGun up to the half-size step, so the stored
	 * mWeaponScale applies at that point. Needs gunIdentifyRect1 and a frame, otherwise returns
	 * null.
	 */
	public String calculateWeaponPicScale(){
		String result = null;
		if(VariableData.gunIdentifyRect1 == null || Original_image == null){
			return result;
		}
		// This local Mat shadows the field, which is left untouched.
		Mat mSelectGunMat = matSafeCut(Original_image, VariableData.gunIdentifyRect1);
		Mat dst = new Mat();
		Mat tmpMat = new Mat();
		Imgproc.cvtColor(mSelectGunMat, tmpMat,  Imgproc.COLOR_BGR2GRAY);
		ColorUtils.weaponColorConvert(tmpMat);
		Size size = new Size(mSelectGunMat.width() / 2, mSelectGunMat.height() / 2);
		Imgproc.resize(tmpMat, dst, size);
		mSelectGunMat.release();
		tmpMat.release();
		result = getMaxSimilarityByDynamicSize(dst, VariableData.weaponList);
		dst.release();
		if(result != null)
			VariableData.mWeaponScale = Double.parseDouble(result.split(",")[2]);
		return result;
	}
	
	/**
	 * Tries every template at crop scales from 0.61 to 1.59 in steps of 0.01, which is 99 matches
	 * per template. Returns "name,score%,scale" for the best match, with ".png" dropped and the
	 * score truncated to a whole percent. Scales where the template would not fit are skipped, and
	 * the result is null if none fit. For example, a 150x50 crop at i = 50 is resized to 165x55.
	 */
	private String getMaxSimilarityByDynamicSize(Mat mat, ArrayList<IdentifyBean> list){
		LogUtils.LOGD(TAG, "getMaxSimilarityByDynamicSize: Enter.");
		RecognitionResult identifyResult = null;
		int width = mat.width();
		int height = mat.height();
		float finalScale = 0;
		String name = null;
		String result = null;
		int precision = 100;
		for(IdentifyBean tmp : list) {
			for(int i = 1; i < precision; i++){
				float targetScale = (float)(0.6 + (float)i / precision);//取0.61~1.59
				int dst_width = (int)(width * targetScale);
				int dst_height = (int)(height * targetScale);
				if(dst_width >= tmp.getMat().width() && dst_height >= tmp.getMat().height()){
					Mat dst = new Mat();
					Imgproc.resize(mat, dst, new Size(dst_width, dst_height));
					RecognitionResult tmpResult = recognition(dst, tmp.getMat());
					// Strictly greater, so the first scale and template to reach the best score
					// keep it.
					if(identifyResult == null || tmpResult.like > identifyResult.like){
						identifyResult = tmpResult;
						name = tmp.getName();
						finalScale = targetScale;
					}
					dst.release();
				}
			}
		}
		
		if(identifyResult != null){
			LogUtils.LOGD(TAG, "getMaxSimilarityByDynamicSize: Max like " + identifyResult.like +", finalScale = " + finalScale);
			if(name.endsWith(".png"))
				name = name.substring(0, name.length() - 4);
			result = "" + name + "," + (int)(identifyResult.like * 100) + "%," + finalScale;
		}else{
			LogUtils.LOGD(TAG, "getMaxSimilarityByDynamicSize: Resize test failed !!!");
		}
		
		LogUtils.LOGD(TAG, "getMaxSimilarityByDynamicSize: result-> " + result);
		return result;
	}
	
	/**
	 * Prints the sizes of an 89x76 image scaled from 1.025 to 2.0 in 1/40 steps, with each new
	 * aspect ratio next to the original one. i = 1 gives 91x77. i = 40 gives 178x152, which does
	 * not pass the break test, so the loop ends on its bound.
	 */
	public static void scaleTest(){
		 int rate = 40;
		 int width = 89;
		 int height = 76;
		 float oldRate = (float)width / (float)height;
		 int dst_width, dst_height;
		 float targetScale;
		 for(int i = 1; i <= rate; i++){
			 targetScale = 1 + (float)i / rate;
			 dst_width = (int)(width * targetScale);
			 dst_height = (int)(height * targetScale);
			 float newRate = (float)dst_width / (float)dst_height;
			 System.out.println("(" + dst_width + ", " + dst_height + ")" + 
					 ", newRate = " + newRate + ", oldRate = " + oldRate);
			 if(dst_width > 178 || dst_height > 152)
				 break;
		 }
	}
	
	/**
	 * Counts the pixels that ColorUtils.isAccessoriesPageLine4Gray accepts; returns 0 for a null
	 * mat.
	 */
	private int getPeijianGrayPixel(Mat mat){
		int cnt = 0;
		if(mat != null){
			int width = mat.width();
			int height = mat.height();
			byte[] pixel = new byte[mat.channels()];
			for(int i = 0; i < width; i++){
				for(int j = 0; j < height; j++){
					mat.get(j, i, pixel);
					if(ColorUtils.isAccessoriesPageLine4Gray(pixel)){
						cnt++;
					}
				}
			}
		}
		return cnt;
	}
	
	/**
	 * Locates the accessory area in the lower half of the frame. Two horizontal gray lines give
	 * its top and height, and a run of gray columns gives its left edge. The remaining width,
	 * minus the right black border, is split into two equal columns. The mAccessories fields are
	 * set only on full success.
	 */
	public boolean findAccessoriesRect(){
		LogUtils.LOGD(TAG, "findAccessoriesRect: Enter. Now to identify accessories rect.");
		boolean status = false;
		int startX = 0;
		
		Rect rect = new Rect(0, Original_image.height() / 2, 
				Original_image.width(), Original_image.height() / 2);
		Mat mat = matSafeCut(Original_image, rect);
		Mat dst = new Mat();
		Imgproc.cvtColor(mat,dst,  Imgproc.COLOR_BGR2GRAY);
		mat.release();
		mat = dst;
		LogUtils.LOGD(TAG, "findAccessoriesRect: width = " + mat.width() + 
				", height = " + mat.height());
		byte[] pixel = new byte[mat.channels()];
		boolean lineBegin = false;
		boolean lineEnd = false;
		int whiteLine_Y = 0;
		int whiteLine2_Y = 0;
		int line1PixMax = 0;
		int line2PixMax = 0;
		int lineGrayPixcount = 0;
		int line2ndGrayPixcount = 0;
		int width = mat.width();
		int height = mat.height();
		for(int i = 0; i < height; i++){
			lineGrayPixcount = 0;
			line2ndGrayPixcount = 0;
			for(int j = 0; j < width; j++){
				mat.get(i, j, pixel);
				if(lineBegin){
					if(ColorUtils.isAccessoriesPageLine2Gray(pixel))
						line2ndGrayPixcount++;
				}else{
					if(ColorUtils.isAccessoriesPageLine1Gray(pixel))
						lineGrayPixcount++;
				}
			}
			if(!lineBegin){
				if(lineGrayPixcount * 100 / (width) > 60 && i < (height / 2)){
					lineBegin = true;
					whiteLine_Y = i;
					// Jumps to the middle. After the loop's increment, the line-2 search starts at
					// height / 2 + 1, which passes its i > height / 2 test.
					i = (height / 2);
					line1PixMax = lineGrayPixcount;
					LogUtils.LOGD(TAG, "findAccessoriesRect: Line1 found " +
							(line1PixMax * 100 / (width)) + "%" + ", line1Row = " + whiteLine_Y);
				}
			}else{
				if(line2ndGrayPixcount * 100 / (width) > 50 && i > (height / 2)){
					LogUtils.LOGD(TAG, "findAccessoriesRect: Line2 found " +
							(line2ndGrayPixcount * 100 / (width)) + "%" + ", row = " + i);
					whiteLine2_Y = i;
					lineEnd = true;
					line2PixMax = line2ndGrayPixcount;
					break;
				}
			}
		}
		
		if(VariableData.testFlag && VariableData.testType == 20){
			saveMat2File(mat, "screenshot-half.png");
			VariableData.testFlag = false;
		}
		if(VariableData.testFlag && VariableData.testType == 21){
			Rect rect1 = new Rect(0, whiteLine_Y, 
					mat.width(), mat.height() - whiteLine_Y - 1);
			dst = matSafeCut(mat, rect1);
			saveMat2File(dst, "screenshot-line1.png");
			VariableData.testFlag = false;
			dst.release();
		}
		if(VariableData.testFlag && VariableData.testType == 22){
			Rect rect1 = new Rect(0, whiteLine_Y, 
					mat.width(), whiteLine2_Y - whiteLine_Y - 1);
			dst = matSafeCut(mat, rect1);
			saveMat2File(dst, "screenshot-line2.png");
			VariableData.testFlag = false;
			dst.release();
		}
		
		if(lineBegin && lineEnd){
			LogUtils.LOGD(TAG, "findAccessoriesRect: Now to identify target rect.");
			// Converted back to frame rows by adding the half-frame offset.
			mAccessoriesStartY = Original_image.height() / 2 + whiteLine_Y;
			mAccessoriesHeight = whiteLine2_Y - whiteLine_Y;
			rect = new Rect(0, whiteLine_Y, 
					mat.width(), whiteLine2_Y - whiteLine_Y);
			dst = matSafeCut(mat, rect);
			mat.release();
			mat = dst;
			int whiteLineCount = 0;
			int targetColumn = 0;
			for(int i = 0; i < width; i++){
				int count = 0;
				for(int j = 0; j < mat.height(); j++){
					mat.get(j, i, pixel);
					if(ColorUtils.isAccessoriesPageLine3Gray(pixel)){
						count++;
					}
				}
				// A column counts as gray when more than 60 percent of the band is gray. The left
				// edge is one past the first non-gray column seen after more than 4 gray columns.
				if(count * 100 / (mat.height()) > 60){
					whiteLineCount++;
				}else{
					if(whiteLineCount > 4){
						targetColumn = i + 1;
						break;
					}
				}
			}
			mat.release();
			LogUtils.LOGD(TAG, "findAccessoriesRect: grayColumnCount = " + whiteLineCount);
			LogUtils.LOGD(TAG, "findAccessoriesRect: targetColumn = " + targetColumn + ", width = " + width);
			if(targetColumn > 0){
				LogUtils.LOGD(TAG, "findAccessoriesRect: Target Rect find OK");
				int blackEdgePixelCount = getBlackEdgePixelCount();
				LogUtils.LOGD(TAG, "findAccessoriesRect: blackEdgePixelCount = " + blackEdgePixelCount);
				startX = targetColumn;
				mAccessoriesStartX = startX;
				// Splits the rest into two equal columns. With width 1080, startX 100 and a
				// 40-pixel right border, each column is 470 wide.
				mAccessoriesWidth = (int)((Original_image.width() - startX - blackEdgePixelCount) / 2);
				status = true;
			}else{
				LogUtils.LOGD(TAG, "findAccessoriesRect: Target Rect find failed !!!");
			}
			LogUtils.LOGD(TAG, "findAccessoriesRect: Exit.");
			return status;
		}
		LogUtils.LOGD(TAG, "findAccessoriesRect: Gray Line find failed !!! Line1-> " + 
		(line1PixMax * 100/ width) + "%" + ", Line2-> " + (line2PixMax * 100/ width));
		mat.release();
		return status;
	}
	
	/**
	 * Takes the probe band set up in isAccessoriesPageOpen. Y is the first row that is more than
	 * 36 percent gray, and X is the first such column in the band's right half. Both are shifted
	 * back by the probe's half-column offsets, and X is also shifted by mQiangkouWidth. With
	 * mAccessoriesWidth 470, i 180 and mQiangkouWidth 60, mSightsOffsetX is 235 + 180 - 60 = 355.
	 * Returns true only when both offsets are positive.
	 */
	private boolean findAccessoriesSightsRect(Mat mat){
		LogUtils.LOGD(TAG, "findAccessoriesSightsRect: Enter.");
		boolean status = false;
		int height = mat.height();
		int width = mat.width();
		int count_max = 0;
		int count = 0;
		byte[] pixel = new byte[mat.channels()];
		for(int i = 0; i < height; i++){
			count = 0;
			for(int j = 0; j < width; j++){
				mat.get(i, j, pixel);
				if(ColorUtils.isAccessoriesPageLine4Gray(pixel)){
					count++;
				}
			}
			if(count_max < count)
				count_max = count;
			if(count * 100 / (width) > 36){
				mSightsOffsetY = mAccessoriesHeight / 2 + i;
				break;
			}
		}
		LogUtils.LOGD(TAG, "findAccessoriesSightsRect: Horizontal Gray fond " + 
			(count_max * 100 / (width)) + "%" + ", mSightsOffsetY = " + mSightsOffsetY);
		if(mSightsOffsetY > 0){
			count_max = 0;
			for(int i = width / 2; i < width; i++){
				count = 0;
				for(int j = 0; j < height; j++){
					mat.get(j, i, pixel);
					if(ColorUtils.isAccessoriesPageLine4Gray(pixel)){
						count++;
					}
				}
				if(count_max < count)
					count_max = count;
				if(count * 100 / (height) > 36){
					mSightsOffsetX = mAccessoriesWidth / 2 + i - mQiangkouWidth;
					LogUtils.LOGD(TAG, "findAccessoriesSightsRect: Identify Sights offset X break. i = " + i);
					break;
				}
			}
			LogUtils.LOGD(TAG, "findAccessoriesSightsRect: Vertical Gray fond " + 
					(count_max * 100 / (height)) + "%" + ", mSightsOffsetX = " + mSightsOffsetX);
			if(mSightsOffsetX > 0){
				status = true;
			}else{
				LogUtils.LOGD(TAG, "findAccessoriesSightsRect: Identify Sights offset X failed !!!");
			}
			LogUtils.LOGD(TAG, "findAccessoriesSightsRect: Exit.");
			return status;
		}
		LogUtils.LOGD(TAG, "findAccessoriesSightsRect: Identify Sights offset Y failed !!!");
		return status;
	}
	
	/**
	 * Shrinks inRect on the snapshot to the gray frame inside it. Each edge is scanned toward the
	 * middle, and the first line where the running maximum of gray pixels exceeds 70 percent of
	 * the width marks that side. A side with no such line keeps its edge.
	 */
	private Rect findFinalSightsRect(Rect inRect){
		LogUtils.LOGD(TAG, "findFinalSightsRect: Enter.");
		Mat mat = matSafeCut(mOriginalImgClone, inRect);
		int offsetX = 0;
		int offsetX1 = 0;
		int offsetY = 0;
		int offsetY1 = 0;
		int height = mat.height();
		int width = mat.width();
		int count_max = 0;
		int count = 0;
		byte[] pixel = new byte[mat.channels()];
		for(int i = 0; i < height / 2; i++){
			count = 0;
			for(int j = 0; j < width; j++){
				mat.get(i, j, pixel);
				if(ColorUtils.isAccessoriesPageLine4Gray(pixel)){
					count++;
				}
			}
			if(count_max < count)
				count_max = count;
			if(count_max * 100 / (width) > 70){
				offsetY = i;
				break;
			}
		}
		LogUtils.LOGD(TAG, "findFinalSightsRect: Horizontal Gray fond " + 
			(count_max * 100 / (width)) + "%" + ", offSetY = " + offsetY);
		count_max = 0;
		for(int i = height - 1; i > height / 2; i--){
			count = 0;
			for(int j = 0; j < width; j++){
				mat.get(i, j, pixel);
				if(ColorUtils.isAccessoriesPageLine4Gray(pixel)){
					count++;
				}
			}
			if(count_max < count)
				count_max = count;
			if(count_max * 100 / (width) > 70){
				offsetY1 = height - 1 - i;
				break;
			}
		}
		LogUtils.LOGD(TAG, "findFinalSightsRect: Horizontal Gray fond " + 
				(count_max * 100 / (width)) + "%" + ", offSetY1 = " + offsetY1);
		count_max = 0;
		for(int i = 0; i < width / 2; i++){
			count = 0;
			for(int j = 0; j < height; j++){
				mat.get(j, i, pixel);
				if(ColorUtils.isAccessoriesPageLine4Gray(pixel)){
					count++;
				}
			}
			if(count_max < count)
				count_max = count;
			if(count_max * 100 / (height) > 70){
				offsetX = i;
				break;
			}
		}
		LogUtils.LOGD(TAG, "findFinalSightsRect: Vertical Gray fond " + 
				(count_max * 100 / (height)) + "%" + ", offSetX = " + offsetX);
		count_max = 0;
		for(int i = width - 1; i > width / 2; i--){
			count = 0;
			for(int j = 0; j < height; j++){
				mat.get(j, i, pixel);
				if(ColorUtils.isAccessoriesPageLine4Gray(pixel)){
					count++;
				}
			}
			if(count_max < count)
				count_max = count;
			if(count_max * 100 / (height) > 70){
				offsetX1 = width - 1 - i;
				break;
			}
		}
		LogUtils.LOGD(TAG, "findFinalSightsRect: Vertical Gray fond " + 
				(count_max * 100 / (height)) + "%" + ", offSetX1 = " + offsetX1);
		mat.release();
		return new Rect(inRect.x + offsetX, inRect.y + offsetY, 
				inRect.width - offsetX - offsetX1, inRect.height - offsetY - offsetY1);
	}
	
	/**
	 * Finds the first slot box in a gray crop of one column. Columns are scanned against a 15
	 * percent threshold: the first column over it starts the box and the next one ends it. These
	 * set mQiangkouOffsetX, mQiangkouWidth and mAccessoriesInterval. mQiangkouOffsetY comes from
	 * the first row over 30 percent. Returns true only when all four are non-zero.
	 */
	private boolean findAccessoriesFinalRect(Mat mat){
		LogUtils.LOGD(TAG, "findAccessoriesFinalRect: Enter.");
		boolean findOK = false;
		int row1 = 0;
		if(mAccessoriesWidth > 0 && mAccessoriesHeight > 0){
			int begin_col1 = 0;
			int begin_row1 = 0;
			int end_col1 = 0;
			int width = mat.width();
			int height = mat.height();
			int count = 0;
			int count_max = 0;
			int max_position = 0;
			int percentage = 15;
			byte[] pixel = new byte[mat.channels()];
			for(int i = 0; i < width; i++){
				count = 0;
				for(int j = 0; j < height; j++){
					mat.get(j, i, pixel);
					if(ColorUtils.isAccessoriesPageLine4Gray(pixel)){
						count++;
					}
				}
				if(count_max < count) {
					count_max = count;
					max_position = i;
				}
				if(count * 100 / (height) > percentage){
					if(begin_col1 > 0){
						end_col1 = i;
						break;
					}else{
						if(count * 100 / (height) > 30)
							percentage = count * 100 / (height) - 6;
					}
					// A hit at column 0 leaves begin_col1 at 0, so it counts as not yet started.
					begin_col1 = i;
					//找到第一列后向后跳过一段再继续查找
					i = i * 2;
				}
			}
			LogUtils.LOGD(TAG, "findAccessoriesFinalRect: Vertical gray percent " + 
					(count_max * 100 / (height)) + "%" + ", maxPosition = " + max_position);
			if(VariableData.testFlag && VariableData.testType == 23){
				saveMat2File(mat, "weapon2.png");
				VariableData.testFlag = false;
			}
			//找到一个白色区域
			if(begin_col1 > 0 && end_col1 > begin_col1){
				mQiangkouOffsetX = begin_col1;
				mQiangkouWidth = end_col1 - begin_col1;
				mAccessoriesInterval = mQiangkouOffsetX; //考虑两列白线间隔等距
			}
			
			if(mQiangkouOffsetX > 0){
				LogUtils.LOGD(TAG, "findAccessoriesFinalRect: mQiangkouOffsetX = " + 
						mQiangkouOffsetX + ", mQiangkouWidth = " + mQiangkouWidth);
				for(int i = 0; i < height; i++){
					count = 0;
					for(int j = 0; j < width; j++){
						mat.get(i, j, pixel);
						if(ColorUtils.isAccessoriesPageLine4Gray(pixel)){
							count++;
						}
					}
					if(count * 100 / (width) > 30){
						begin_row1 = i;
						break;
					}
				}
				// The first gray row may belong to any of four slots. The quarter it falls in
				// decides how many slot pitches (offset plus width) to subtract. Height 800, row
				// 250, offset 20 and width 60 give 250 - 80 = 170. A row exactly on a quarter
				// boundary matches no branch and leaves mQiangkouOffsetY unchanged.
				if(begin_row1 > 0){
					if(begin_row1 > 0 && begin_row1 < height / 4){
						//第一个qiangkou
						row1 = begin_row1;
						mQiangkouOffsetY = row1;
					}else if(begin_row1 > height / 4 && begin_row1 < height / 2){
						//第二个qiangkou
						row1 = begin_row1 - (mQiangkouOffsetX + mQiangkouWidth);
						mQiangkouOffsetY = row1;
					}else if(begin_row1 > height / 2 && begin_row1 < height * 3 / 4){
						//第三个qiangkou
						row1 = begin_row1 - (mQiangkouOffsetX + mQiangkouWidth)
								* 2;
						mQiangkouOffsetY = row1;
					}else if(begin_row1 > height * 3 / 4){
						//第四个qiangkou
						row1 = begin_row1 - (mQiangkouOffsetX + mQiangkouWidth)
								* 3;
						mQiangkouOffsetY = row1;
					}
					LogUtils.LOGD(TAG, "findAccessoriesFinalRect: mQiangkouOffsetY = " + 
							mQiangkouOffsetY + ", mAccessoriesInterval = " + mAccessoriesInterval);
					if(mQiangkouOffsetX != 0 && mQiangkouOffsetY != 0
								&& mQiangkouWidth != 0 && mAccessoriesInterval != 0){
						LogUtils.LOGD(TAG, "findAccessoriesFinalRect: QiangKou rect find OK.");
						if(VariableData.testFlag && VariableData.testType == 25){
							Rect rect = new Rect(mAccessoriesStartX + mQiangkouOffsetX, 
									mAccessoriesStartY + mQiangkouOffsetY,
									mQiangkouWidth, mQiangkouWidth);
							Mat dst = matSafeCut(Original_image, rect);
							saveMat2File(dst, "qiangkou2.png");
							dst.release();
						}
						if(VariableData.testFlag && VariableData.testType == 26){
							int offsetX = mAccessoriesStartX + mQiangkouOffsetX;
							int offsetY = mAccessoriesStartY + mQiangkouOffsetY + mQiangkouWidth + mAccessoriesInterval;
							Rect rect = new Rect(offsetX, offsetY, 
									mQiangkouWidth, mQiangkouWidth);
							Mat dst = matSafeCut(Original_image, rect);
							saveMat2File(dst, "woba2.png");
							dst.release();
						}
						findOK = true;
					}else{
						LogUtils.LOGD(TAG, "findAccessoriesFinalRect: QiangKou rect find failed !!!");
					}
				}else{
					LogUtils.LOGD(TAG, "findAccessoriesFinalRect: Identify QiangkouOffsetY failed !!!");
					return findOK;
				}
			}else{
				LogUtils.LOGD(TAG, "findAccessoriesFinalRect: Current weap no accessories.");
				return findOK;
			}
			LogUtils.LOGD(TAG, "findAccessoriesFinalRect: Exit.");
		}else{
			LogUtils.LOGD(TAG, "findAccessoriesFinalRect: Accessories Rect is not found, "
					+ "Can not find final Rect !!!");
			return findOK;
		}
		return findOK;
	}
	
	/**
	 * Index of the first column free of zero pixels that follows at least one column containing a
	 * zero pixel; 0 when there is none.
	 */
	private int getWhitColorColumn(Mat mat){
		byte[] pixel = new byte[mat.channels()];
		int width = mat.width();
		int height = mat.height();
		int targetColumn = 0;
		boolean findBlackColor = false;
		int blackColorColumnCount = 0;
		int x = 0;
		int y = 0;
		int pixelValue;
		for(x = 0; x < width; x++){
			findBlackColor = false;
			for(y = 0; y < height; y++){
				mat.get(y, x, pixel);
				pixelValue = (int)(pixel[0] & 0xFF);
				if(pixelValue == 0){
					findBlackColor = true;
					break;
				}
			}
			if(findBlackColor){
				blackColorColumnCount++;
			}else{
				if(blackColorColumnCount > 0){
					targetColumn = x;
					break;
				}
			}
		}
		return targetColumn;
	}
	
	/**
	 * Index of the first column containing a zero pixel; 0 both when that is column 0 and when
	 * there is none.
	 */
	private int getBlackColorColumn(Mat mat){
		byte[] pixel = new byte[mat.channels()];
		int width = mat.width();
		int height = mat.height();
		int targetColumn = 0;
		boolean findBlackColor = false;
		int blackColorColumnCount = 0;
		int x = 0;
		int y = 0;
		int pixelValue;
		for(x = 0; x < width; x++){
			findBlackColor = false;
			for(y = 0; y < height; y++){
				mat.get(y, x, pixel);
				pixelValue = (int)(pixel[0] & 0xFF);
				if(pixelValue == 0){
					findBlackColor = true;
					break;
				}
			}
			if(findBlackColor){
				blackColorColumnCount++;
				targetColumn = x;
				break;
			}
		}
		return targetColumn;
	}
	
	/**
	 * Index of the last column containing a zero pixel, searching only the right half; 0 when
	 * there is none.
	 */
	private int getLastBlackColorColumn(Mat mat){
		byte[] pixel = new byte[mat.channels()];
		int width = mat.width();
		int height = mat.height();
		int targetColumn = 0;
		boolean findBlackColor = false;
		int blackColorColumnCount = 0;
		int x = 0;
		int y = 0;
		int pixelValue;
		for(x = width - 1; x > width / 2; x--){
			findBlackColor = false;
			for(y = 0; y < height; y++){
				mat.get(y, x, pixel);
				pixelValue = (int)(pixel[0] & 0xFF);
				if(pixelValue == 0){
					findBlackColor = true;
					break;
				}
			}
			if(findBlackColor){
				blackColorColumnCount++;
				targetColumn = x;
				break;
			}
		}
		return targetColumn;
	}
	
	/**
	 * Returns 1 or 2 from the zero pixels in the middle columns of a binarized strip. It returns 2
	 * only when both column width / 2 and the column to its left contain black. Callers use 0 for
	 * "no sights".
	 */
	private int getTextType(Mat mat){
		byte[] pixel = new byte[mat.channels()];
		int width = mat.width();
		int height = mat.height();
		boolean findBlackColor = false;
		int y = 0;
		int pixelValue;
		//取数字中间一列取点判断
		for(y = 0; y < height; y++){
			mat.get(y, width / 2, pixel);
			pixelValue = (int)(pixel[0] & 0xFF);
			if(pixelValue == 0){
				findBlackColor = true;
				break;
			}
		}
		if(findBlackColor){
			findBlackColor = false;
			for(y = 0; y < height; y++){
				mat.get(y, width / 2 - 1, pixel);
				pixelValue = (int)(pixel[0] & 0xFF);
				if(pixelValue == 0){
					findBlackColor = true;
					break;
				}
			}
			if(!findBlackColor)
				return 1;
			else{
				findBlackColor = false;
				for(y = 0; y < height; y++){
					mat.get(y, width / 2 - 1, pixel);
					pixelValue = (int)(pixel[0] & 0xFF);
					if(pixelValue == 0){
						findBlackColor = true;
						break;
					}
				}
				return findBlackColor ? 2 : 1;
			}
		}
		return 1;
	}
	
	/**
	 * For each of the two sight slots, crops the snapshot and binarizes it at 110 and at 70. If
	 * the 110 version contains black, both are rotated by 90 degrees, strips are cut and saved as
	 * PNGs, and the text type is recorded. Returns early, touching neither slot, when there is no
	 * manual rect and mQiangkouWidth is 0; the computed offsets include +3, so in practice only
	 * the width decides this.
	 */
	private void screenshotSightMat2File(){
		LogUtils.LOGD(TAG, "screenshotSightMat2File: Enter.");
		int offsetX;
		int offsetY;
		Rect rect;
		Mat mat;
		//第一组镜
		offsetX = mAccessoriesStartX + mAccessoriesWidth + mSightsOffsetX + 3;
		offsetY = mAccessoriesStartY + mSightsOffsetY + 3;
		rect = null;
		// With manual rects, the trimmed rect is computed once and cached in VariableData.
		if(VariableData.mIsSightsRectSet){
			if(VariableData.sights1IdentifyRectFinal == null){
				VariableData.sights1IdentifyRectFinal = findFinalSightsRect(VariableData.sights1IdentifyRect);
			}
			rect = VariableData.sights1IdentifyRectFinal;
		}
		if(rect == null){
			if(offsetX == 0 || offsetY == 0 || mQiangkouWidth == 0)
				return;
			// The learned slot, inset by 3 pixels on each side.
			rect = new Rect(offsetX, offsetY, 
					mQiangkouWidth - 6, mQiangkouWidth - 6);
		}
		mat = matSafeCut(mOriginalImgClone, rect);
		Mat dst = new Mat();
		Imgproc.cvtColor(mat,dst,  Imgproc.COLOR_BGR2GRAY);
		mat.release();
		mat = dst;
		
		Mat dst1 = mat.clone();
		ColorUtils.colorConvert(mat, 110);
		ColorUtils.colorConvert(dst1, 70);
		if(ColorUtils.isContainBlackColor(mat)){
			Point center = new Point(mat.width() / 2.0, mat.height() / 2.0);
			dst = mat.clone();
			// A positive angle rotates counterclockwise in OpenCV. The output keeps the input
			// size, so a non-square crop loses its corners.
			Mat mRotMat = Imgproc.getRotationMatrix2D(center, 90, 1);
			Imgproc.warpAffine(mat, dst, mRotMat, dst.size(), Imgproc.INTER_NEAREST);
			mat.release();
			
			Mat dst_tmp = dst1.clone();
			Imgproc.warpAffine(dst1, dst_tmp, mRotMat, dst_tmp.size(), Imgproc.INTER_NEAREST);
			dst1.release();
			dst1 = dst_tmp;
			
			//截取镜
			int y0 = 0;
			int y1 = 0;
			// Bottom third of the rotated crop, one row short.
			rect = new Rect(0, dst.height() * 2 / 3, dst.width(), dst.height() / 3 - 1);
			mat = matSafeCut(dst, rect);
			dst.release();
			dst = mat;
			y0 = ColorUtils.getBlackColorColumn(dst);
			y1 = ColorUtils.getLastBlackColorColumn(dst);
			LogUtils.LOGD(TAG, "screenshotSightMat2File: sights0 targetColumn0 = " + y0 + ", targetColumn1 = " + y1 + ", dst.width = " + dst.width());
			if(y1 > dst.width() / 2 && y0 < dst.width() / 2 && y0 > 0){
				if(y0 >= 3 && y1 + 3 < dst.width()){
					// Trims to the black span with a 3-pixel margin on each side: y0 10 and y1 50
					// give x 7 and width 46.
					rect = new Rect(y0 - 3, 0, y1 - y0 + 6, dst.height());
					mat = matSafeCut(dst, rect); 
					dst.release();
					dst = mat;
				}
				//分割y
				rect = new Rect(0, dst.height() / 2, dst.width(), dst.height() / 2);
				mat = matSafeCut(dst, rect); 
				VariableData.mSight0TextType = getTextType(mat);
				mat.release();
				LogUtils.LOGD(TAG, "screenshotSightMat2File: mSight0TextType = " + VariableData.mSight0TextType);
				
				rect = new Rect(dst.width() / 2, 0, dst.width() / 2, dst.height());
				mat = matSafeCut(dst, rect); 
				saveMat2SightsFile(mat, "sights0-1.png");
				mat.release();
				
				rect = new Rect(0, 0, dst.width() / 2, dst.height());
				mat = matSafeCut(dst, rect); 
				dst.release();
				dst = mat;
			}
			
			saveMat2SightsFile(dst, "sights0.png");
			dst.release();
			
			//截取镜2
			rect = new Rect(0, dst1.height() * 2 / 3 + 2, dst1.width(), dst1.height() / 3 - 3);
			mat = matSafeCut(dst1, rect);
			dst1.release();
			dst1 = mat;
			
			y0 = ColorUtils.getBlackColorColumn(dst1);
			y1 = ColorUtils.getWhitColorColumn(dst1);
			LogUtils.LOGD(TAG, "screenshotSightMat2File: sights2 targetColumn0 = " + y0 + ", targetColumn1 = " + y1 + ", dst1.width = " + dst1.width());
			if(y1 < dst1.width() / 2 && y1 >0 && y0 > 0){
				// Runs from 3 pixels before the first black column up to the first clean column
				// after it: y0 5 and y1 20 give x 2 and width 18.
				rect = new Rect(y0 - 3, 0, y1 - y0 + 3, dst1.height());
				mat = matSafeCut(dst1, rect);
				dst1.release();
				dst1 = mat;
			}
			saveMat2SightsFile(dst1, "sights2.png");
			dst1.release();
		}else{
			LogUtils.LOGD(TAG, "screenshotSightMat2File: mSight0 No sights.");
			// Text type 0 marks a slot without sights.
			VariableData.mSight0TextType = 0;
			mat.release();
		}
		
		// Second slot: the same steps, in the left column.
		offsetX = mAccessoriesStartX + mSightsOffsetX + 3;
		offsetY = mAccessoriesStartY + mSightsOffsetY + 3;
		rect = null;
		if(VariableData.mIsSightsRectSet){
			if(VariableData.sights2IdentifyRectFinal == null){
				VariableData.sights2IdentifyRectFinal = findFinalSightsRect(VariableData.sights2IdentifyRect);
			}
			rect = VariableData.sights2IdentifyRectFinal;
		}
		if(rect == null)
			rect = new Rect(offsetX, offsetY, 
					mQiangkouWidth - 6, mQiangkouWidth - 6);
		mat = matSafeCut(mOriginalImgClone, rect);
		dst = new Mat();
		Imgproc.cvtColor(mat,dst,  Imgproc.COLOR_BGR2GRAY);
		mat.release();
		mat = dst;
		 dst1 = mat.clone();
		ColorUtils.colorConvert(mat, 110);
		ColorUtils.colorConvert(dst1, 70);
		if(ColorUtils.isContainBlackColor(mat)){
			Point center = new Point(mat.width() / 2.0, mat.height() / 2.0);
			dst = mat.clone();
			Mat mRotMat = Imgproc.getRotationMatrix2D(center, 90, 1);
			Imgproc.warpAffine(mat, dst, mRotMat, dst.size(), Imgproc.INTER_NEAREST);
			mat.release();
			
			Mat dst_tmp = dst1.clone();
			Imgproc.warpAffine(dst1, dst_tmp, mRotMat, dst_tmp.size(), Imgproc.INTER_NEAREST);
			dst1.release();
			dst1 = dst_tmp;
			
			//截取镜
			int y0 = 0;
			int y1 = 0;
			rect = new Rect(0, dst.height() * 2 / 3, dst.width(), dst.height() / 3 - 1);
			mat = matSafeCut(dst, rect);
			dst.release();
			dst = mat;
			y0 = ColorUtils.getBlackColorColumn(dst);
			y1 = ColorUtils.getLastBlackColorColumn(dst);
			LogUtils.LOGD(TAG, "screenshotSightMat2File: sights1 targetColumn0 = " + y0 + ", targetColumn1 = " + y1 + ", dst.width = " + dst.width());
			if(y1 > dst.width() / 2 && y0 < dst.width() / 2 && y0 > 0){
				if(y0 >= 3 && y1 + 3 < dst.width()){
					rect = new Rect(y0 - 3, 0, y1 - y0 + 6, dst.height());
					mat = matSafeCut(dst, rect); 
					dst.release();
					dst = mat;
				}
				//分割y
				rect = new Rect(0, dst.height() / 2, dst.width(), dst.height() / 2);
				mat = matSafeCut(dst, rect); 
				VariableData.mSight1TextType = getTextType(mat);
				mat.release();
				LogUtils.LOGD(TAG, "screenshotSightMat2File: mSight1TextType = " + VariableData.mSight1TextType);
				
				rect = new Rect(dst.width() / 2, 0, dst.width() / 2, dst.height());
				mat = matSafeCut(dst, rect); 
				saveMat2SightsFile(mat, "sights1-1.png");
				mat.release();
				
				rect = new Rect(0, 0, dst.width() / 2, dst.height());
				mat = matSafeCut(dst, rect); 
				dst.release();
				dst = mat;
			}
			saveMat2SightsFile(dst, "sights1.png");
			dst.release();
			
			//截取镜3
			rect = new Rect(0, dst1.height() * 2 / 3 + 2, dst1.width(), dst1.height() / 3 - 3);
			mat = matSafeCut(dst1, rect);
			dst1.release();
			dst1 = mat;
			
			y0 = ColorUtils.getBlackColorColumn(dst1);
			y1 = ColorUtils.getWhitColorColumn(dst1);
			LogUtils.LOGD(TAG, "screenshotSightMat2File: sights3 targetColumn0 = " + y0 + ", targetColumn1 = " + y1 + ", dst1.width = " + dst1.width());
			if(y1 < dst1.width() / 2 && y1 >0 && y0 > 0 && y0 >=0 && y1 < dst1.width()){
				rect = new Rect(y0 - 3, 0, y1 - y0 + 3, dst1.height());
				mat = matSafeCut(dst1, rect);
				dst1.release();
				dst1 = mat;
			}
			saveMat2SightsFile(dst1, "sights3.png");
			dst1.release();
		}else{
			LogUtils.LOGD(TAG, "screenshotSightMat2File: mSight1 No sights.");
			VariableData.mSight1TextType = 0;
			mat.release();
		}
		LogUtils.LOGD(TAG, "screenshotSightMat2File: mSight0TextType = " + VariableData.mSight0TextType + 
				", mSight1TextType = " + VariableData.mSight1TextType);
		LogUtils.LOGD(TAG, "screenshotSightMat2File: Exit.");
	}
	
	/**
	 * Reports both learned sights rects as JSON. The axes are swapped, y is measured from the
	 * right edge of the 1080-wide frame, and positions are divided by sizeCompressRange. With
	 * offsetY 600, offsetX 700, width 60 and a range of 0.5, x is 1200 and y is 640. Returns
	 * "null" when there is no layout, and "-" if building the JSON fails.
	 */
	public String getSightsIdentifyRectStr(){
		String rectStr = "-";
		if(mAccessoriesStartX > 0 && mAccessoriesStartY > 0 && mAccessoriesWidth > 0 && mSightsOffsetX > 0){
			JSONArray objArr = null;
			int offsetX = mAccessoriesStartX + mAccessoriesWidth + mSightsOffsetX;
			int offsetY = mAccessoriesStartY + mSightsOffsetY;
			JSONObject obj = null;
			try {
				objArr = new JSONArray();
				obj = new JSONObject();
				obj.put("x", offsetY / VariableData.sizeCompressRange);
				obj.put("y", (1080  - (mQiangkouWidth + offsetX)) / VariableData.sizeCompressRange);
				obj.put("width", mQiangkouWidth);
				offsetX = mAccessoriesStartX + mSightsOffsetX;
				obj.put("height", mQiangkouWidth);
				objArr.put(obj);
				JSONObject obj1 = new JSONObject();
				obj1.put("x", offsetY / VariableData.sizeCompressRange);
				obj1.put("y", (1080  - (mQiangkouWidth + offsetX)) / VariableData.sizeCompressRange);
				obj1.put("width", mQiangkouWidth);
				obj1.put("height", mQiangkouWidth);
				objArr.put(obj1);
				rectStr = objArr.toString();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.LOGD("AIServer", e.getMessage());
			}
		}else{
			rectStr = "null";
		}
		return rectStr;
	}
	
	private boolean findSightsRect(){
		boolean ret = false;
		return ret;
	}
	
	/**
	 * Width of a black border on the left: the index of the first column whose 60 rows from the
	 * middle are not all black. Returns 0 when there is no border, when the frame is entirely
	 * black, or when there is no frame. Needs a frame at least 120 rows tall.
	 */
	public int countScreenEdgeBlackPixel(){
		int count = 0;
		if(Original_image != null) {
			byte[] pixel = new byte[Original_image.channels()];
			int width = Original_image.width();
			int height = Original_image.height();
			int startY = height / 2;
			int endY = height / 2 + 60;
			boolean isBlack = false;
			for(int i = 0; i < width; i++){
				isBlack = true;
				for(int j = startY; j < endY; j++){
					Original_image.get(j, i, pixel);
					if(!ColorUtils.isBlackColor(pixel)){
						isBlack = false;
						break;
					}
				}
				if(!isBlack){
					count = i;
					break;
				}
			}
		}else{
			LogUtils.LOGD(TAG, "getBlackEdgePixelCount: Original_image is null !!!");
		}
		return count;
	}
	
	/**
	 * Width of a black border on the right, taken from the top row only and limited to the last
	 * eighth. On a 1080-wide frame the scan stops above column 945; a first non-black pixel at
	 * column 1049 gives 30.
	 */
	private int getBlackEdgePixelCount(){
		int count = 0;
		if(Original_image != null) {
			byte[] pixel = new byte[Original_image.channels()];
			int width = Original_image.width();
			int begin = width * 7 / 8;
			for(int i = width - 1; i > begin; i--){
				Original_image.get(0, i, pixel);
				if(!ColorUtils.isBlackColor(pixel)){
					count = width - i - 1;
					break;
				}
			}
		}else{
			LogUtils.LOGD(TAG, "getBlackEdgePixelCount: Original_image is null !!!");
		}
		return count;
	}
	
	private void findOutlineTest(Mat cap_mat){
		LogUtils.LOGD(TAG, "findOutlineTest: Enter.");
		ArrayList<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		Mat mat = new Mat();
		Mat cap_mat_dst = new Mat();
		Imgproc.cvtColor(cap_mat,cap_mat_dst,  Imgproc.COLOR_BGR2GRAY);
		saveMat2File(cap_mat_dst, "BGR2GRAY.png");
		Imgproc.findContours(cap_mat_dst, contours, mat, Imgproc.RETR_LIST , Imgproc.CHAIN_APPROX_SIMPLE);
		LogUtils.LOGD(TAG, "findOutlineTest: countours size " + contours.size());
		contours.clear();
		mat.release();
		LogUtils.LOGD(TAG, "findOutlineTest: Exit.");
	}
	
	/**
	 * Removes exactly the six files that screenshotSightMat2File writes. Missing files are
	 * skipped.
	 */
	public static void deleteSightsPng(){
		java.io.File file = new java.io.File("/data/local/tmp/galbemex/sights0.png");
		if(file.exists()){
			file.delete();
		}
		file = new java.io.File("/data/local/tmp/galbemex/sights0-1.png");
		if(file.exists()){
			file.delete();
		}
		file = new java.io.File("/data/local/tmp/galbemex/sights1.png");
		if(file.exists()){
			file.delete();
		}
		file = new java.io.File("/data/local/tmp/galbemex/sights1-1.png");
		if(file.exists()){
			file.delete();
		}
		file = new java.io.File("/data/local/tmp/galbemex/sights2.png");
		if(file.exists()){
			file.delete();
		}
		file = new java.io.File("/data/local/tmp/galbemex/sights3.png");
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * Removes the debug dumps; only some of the deletions log their result.
	 */
	private void clearTestShotPic(){
		String fileName = "/data/local/tmp/galbemex/weapon1.png";
		java.io.File file = new java.io.File(fileName);
		if(file.exists()){
			file.delete();
		}
		fileName = "/data/local/tmp/galbemex/weapon2.png";
		file = new java.io.File(fileName);
		if(file.exists()){
			file.delete();
		}
		fileName = "/data/local/tmp/galbemex/qiangkou1.png";
		file = new java.io.File(fileName);
		if(file.exists()){
			LogUtils.LOGD(TAG, "Now to delete " + fileName);
			if(file.delete())
				LogUtils.LOGD(TAG, "Delete OK");
			else
				LogUtils.LOGD(TAG, "Delete failed !!!");
		}
		fileName = "/data/local/tmp/galbemex/qiangkou2.png";
		file = new java.io.File(fileName);
		if(file.exists()){
			LogUtils.LOGD(TAG, "Now to delete " + fileName);
			if(file.delete())
				LogUtils.LOGD(TAG, "Delete OK");
			else
				LogUtils.LOGD(TAG, "Delete failed !!!");
		}
		fileName = "/data/local/tmp/galbemex/woba1.png";
		file = new java.io.File(fileName);
		if(file.exists()){
			LogUtils.LOGD(TAG, "Now to delete " + fileName);
			if(file.delete())
				LogUtils.LOGD(TAG, "Delete OK");
			else
				LogUtils.LOGD(TAG, "Delete failed !!!");
		}
		fileName = "/data/local/tmp/galbemex/woba2.png";
		file = new java.io.File(fileName);
		if(file.exists()){
			LogUtils.LOGD(TAG, "Now to delete " + fileName);
			if(file.delete())
				LogUtils.LOGD(TAG, "Delete OK");
			else
				LogUtils.LOGD(TAG, "Delete failed !!!");
		}
		fileName = "/data/local/tmp/galbemex/qiangtuo1.png";
		file = new java.io.File(fileName);
		if(file.exists()){
			LogUtils.LOGD(TAG, "Now to delete " + fileName);
			if(file.delete())
				LogUtils.LOGD(TAG, "Delete OK");
			else
				LogUtils.LOGD(TAG, "Delete failed !!!");
		}
		fileName = "/data/local/tmp/galbemex/qiangtuo2.png";
		file = new java.io.File(fileName);
		if(file.exists()){
			LogUtils.LOGD(TAG, "Now to delete " + fileName);
			if(file.delete())
				LogUtils.LOGD(TAG, "Delete OK");
			else
				LogUtils.LOGD(TAG, "Delete failed !!!");
		}
		fileName = "/data/local/tmp/galbemex/sights1.png";
		file = new java.io.File(fileName);
		if(file.exists()){
			LogUtils.LOGD(TAG, "Now to delete " + fileName);
			if(file.delete())
				LogUtils.LOGD(TAG, "Delete OK");
			else
				LogUtils.LOGD(TAG, "Delete failed !!!");
		}
		fileName = "/data/local/tmp/galbemex/sights2.png";
		file = new java.io.File(fileName);
		if(file.exists()){
			LogUtils.LOGD(TAG, "Now to delete " + fileName);
			if(file.delete())
				LogUtils.LOGD(TAG, "Delete OK");
			else
				LogUtils.LOGD(TAG, "Delete failed !!!");
		}
	}
	
	/**
	 * Places second to the right of first on a transparent bitmap as tall as the taller input. The
	 * inputs are neither changed nor recycled.
	 */
	private Bitmap add2Bitmap(Bitmap first, Bitmap second) {
	    int width = first.getWidth() + second.getWidth();
	    int height = Math.max(first.getHeight(), second.getHeight());
	    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(result);
	    canvas.drawBitmap(first, 0f, 0f, null);
	    canvas.drawBitmap(second, first.getWidth(), 0f, null);
	    return result;
	}
	
	/**
	 * Same, but stacks the inputs vertically on a bitmap as wide as the wider input.
	 */
	private Bitmap addBitmap(Bitmap first, Bitmap second) {
	    int width = Math.max(first.getWidth(), second.getWidth());
	    int height = first.getHeight() + second.getHeight();
	    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(result);
	    canvas.drawBitmap(first, 0f, 0f, null);
	    canvas.drawBitmap(second, 0f, first.getHeight(), null);
	    return result;
	}
	
	/**
	 * Writes one debug crop chosen by VariableData.testType. The flag is cleared at the end for
	 * every type, including unknown types and cases whose rect is unset.
	 */
	public void screenShotByTestFlag(){
		if(VariableData.testFlag){
			LogUtils.LOGD(TAG, "screenShotByTestFlag: Enter. type = " + VariableData.testType);
			Rect rect;
			Mat tmpMat;
			Mat dstMat;
			switch(VariableData.testType){
				case 18:
					rect = new Rect(0, 0, Original_image.width(), Original_image.height());
					tmpMat = matSafeCut(Original_image, rect);
					dstMat = new Mat();
					Imgproc.cvtColor(tmpMat, dstMat,  Imgproc.COLOR_BGR2GRAY);
					saveMat2File(dstMat, "screenshot.png");
					tmpMat.release();
					dstMat.release();
					VariableData.testFlag = false;
					break;
				case 20:
					rect = new Rect(0, Original_image.height() / 2, 
							Original_image.width(), Original_image.height() / 2);
					tmpMat = matSafeCut(Original_image, rect);
					dstMat = new Mat();
					Imgproc.cvtColor(tmpMat,dstMat,  Imgproc.COLOR_BGR2GRAY);
					saveMat2File(dstMat, "screenshot-half.png");
					tmpMat.release();
					dstMat.release();
					VariableData.testFlag = false;
					break;
				case 30:
					if(VariableData.quickSightsRect != null){
						tmpMat = matSafeCut(Original_image, VariableData.quickSightsRect);
						Point center = new Point(tmpMat.width() / 2.0, tmpMat.height() / 2.0);
						dstMat = tmpMat.clone();
						Mat mRotMat = Imgproc.getRotationMatrix2D(center, 90, 1.0);
						Imgproc.warpAffine(tmpMat, dstMat, mRotMat, dstMat.size(), Imgproc.INTER_NEAREST);
						tmpMat.release();
						saveMat2File(dstMat, "quickSight0.png");
						ColorUtils.quickSightColorConvert(dstMat);
						saveMat2File(dstMat, "quickSight1.png");
						dstMat.release();
					}
					break;
				case 31:
					if(VariableData.gunIdentifyRect1 != null){
						tmpMat = matSafeCut(Original_image, VariableData.gunIdentifyRect1);
						saveMat2File(tmpMat, "gun1.png");
						dstMat = new Mat();
						Imgproc.cvtColor(tmpMat, dstMat, Imgproc.COLOR_BGR2GRAY);
						saveMat2File(dstMat, "gun1-0.png");
						ColorUtils.weaponColorConvert(dstMat);
						saveMat2File(dstMat, "gun1-1.png");
						LogUtils.LOGD(TAG, "GRAY Pic channels = " + dstMat.channels());
						tmpMat.release();
						dstMat.release();
					}
					
					break;
				case 32:
					if(VariableData.gunIdentifyRect2 != null){
						tmpMat = matSafeCut(Original_image, VariableData.gunIdentifyRect2);
						saveMat2File(tmpMat, "gun2.png");
						dstMat = new Mat();
						Imgproc.cvtColor(tmpMat, dstMat, Imgproc.COLOR_BGR2GRAY);
						saveMat2File(dstMat, "gun2-0.png");
						ColorUtils.weaponColorConvert(dstMat);
						saveMat2File(dstMat, "gun2-1.png");
						tmpMat.release();
						dstMat.release();
					}
					
					break;
				case 35:
					if(VariableData.sightIdentifyRect != null){
						tmpMat = matSafeCut(Original_image, VariableData.sightIdentifyRect);
						saveMat2File(tmpMat, "sight.png");
						tmpMat.release();
					}
					break;
				case 36:
					if(VariableData.dunIdentifyRect != null){
						tmpMat = matSafeCut(Original_image, VariableData.dunIdentifyRect);
						saveMat2File(tmpMat, "dun.png");
						tmpMat.release();
					}
					break;
				case 37:
					if(VariableData.paIdentifyRect != null){
						tmpMat = matSafeCut(Original_image, VariableData.paIdentifyRect);
						saveMat2File(tmpMat, "pa.png");
						tmpMat.release();
					}
					break;
				case 38:
					if(VariableData.sights1IdentifyRect != null){
						Rect rect2 = new Rect(VariableData.sights1IdentifyRect.x,
								VariableData.sights1IdentifyRect.y, VariableData.sights1IdentifyRect.width, 
								VariableData.sights1IdentifyRect.height);
						tmpMat = matSafeCut(Original_image, rect2);
						saveMat2File(tmpMat, "sight1.png");
						tmpMat.release();
					}else{
						LogUtils.LOGD(TAG, "screenShotByTestFlag: Sight 1 rect nulll !!!");
					}
					break;
				case 39:
					if(VariableData.sights2IdentifyRect != null){
						Rect rect2 = new Rect(VariableData.sights2IdentifyRect.x,
								VariableData.sights2IdentifyRect.y, VariableData.sights2IdentifyRect.width, 
								VariableData.sights2IdentifyRect.height);
						tmpMat = matSafeCut(Original_image, rect2);
						saveMat2File(tmpMat, "sight2.png");
						tmpMat.release();
					}else{
						LogUtils.LOGD(TAG, "screenShotByTestFlag: Sight 2 rect nulll !!!");
					}
					break;
				case 41:
					if(VariableData.muzzleRect1 != null){
						Rect rect2 = new Rect(VariableData.muzzleRect1.x,
								VariableData.muzzleRect1.y, VariableData.muzzleRect1.width, 
								VariableData.muzzleRect1.height);
						tmpMat = matSafeCut(Original_image, rect2);
						saveMat2File(tmpMat, "muzzle1.png");
						tmpMat.release();
					}else{
						LogUtils.LOGD(TAG, "screenShotByTestFlag: Muzzle 1 rect nulll !!!");
					}
					break;
				case 42:
					if(VariableData.gripRect1 != null){
						Rect rect2 = new Rect(VariableData.gripRect1.x,
								VariableData.gripRect1.y, VariableData.gripRect1.width, 
								VariableData.gripRect1.height);
						tmpMat = matSafeCut(Original_image, rect2);
						saveMat2File(tmpMat, "grip1.png");
						tmpMat.release();
					}else{
						LogUtils.LOGD(TAG, "screenShotByTestFlag: Grip 1 rect nulll !!!");
					}
					break;
				case 43:
					if(VariableData.buttRect1 != null){
						Rect rect2 = new Rect(VariableData.buttRect1.x,
								VariableData.buttRect1.y, VariableData.buttRect1.width, 
								VariableData.buttRect1.height);
						tmpMat = matSafeCut(Original_image, rect2);
						saveMat2File(tmpMat, "butt1.png");
						tmpMat.release();
					}else{
						LogUtils.LOGD(TAG, "screenShotByTestFlag: Butt 1 rect nulll !!!");
					}
					break;
				case 44:
					if(VariableData.muzzleRect2 != null){
						Rect rect2 = new Rect(VariableData.muzzleRect2.x,
								VariableData.muzzleRect2.y, VariableData.muzzleRect2.width, 
								VariableData.muzzleRect2.height);
						tmpMat = matSafeCut(Original_image, rect2);
						saveMat2File(tmpMat, "muzzle2.png");
						tmpMat.release();
					}else{
						LogUtils.LOGD(TAG, "screenShotByTestFlag: Muzzle 2 rect nulll !!!");
					}
					break;
				case 45:
					if(VariableData.gripRect2 != null){
						Rect rect2 = new Rect(VariableData.gripRect2.x,
								VariableData.gripRect2.y, VariableData.gripRect2.width, 
								VariableData.gripRect2.height);
						tmpMat = matSafeCut(Original_image, rect2);
						saveMat2File(tmpMat, "grip2.png");
						tmpMat.release();
					}else{
						LogUtils.LOGD(TAG, "screenShotByTestFlag: Grip 2 rect nulll !!!");
					}
					break;
				case 46:
					if(VariableData.buttRect2 != null){
						Rect rect2 = new Rect(VariableData.buttRect2.x,
								VariableData.buttRect2.y, VariableData.buttRect2.width, 
								VariableData.buttRect2.height);
						tmpMat = matSafeCut(Original_image, rect2);
						saveMat2File(tmpMat, "butt2.png");
						tmpMat.release();
					}else{
						LogUtils.LOGD(TAG, "screenShotByTestFlag: Butt 2 rect nulll !!!");
					}
					break;
			default:
				break;
			}
			VariableData.testFlag = false;
			LogUtils.LOGD(TAG, "screenShotByTestFlag: Exit.");
		}
	}

	/**
	 * Sets the alpha byte of every pixel. A Mat without four channels is left unchanged.
	 */
	private void matSetAlpha(Mat mat, byte alpha){
		int width = mat.width();
		int height = mat.height();
		int channels = mat.channels();
		if(channels == 4){
			byte[] data = new byte[channels];
			for(int x = 0; x < width; x++){
				for(int y = 0; y < height; y++){
					mat.get(y, x, data); //行，列
					data[3] = alpha;
					mat.put(y, x, data);
				}
			}
		}
	}
	
	/**截取图片*/
	private Mat matSafeCut(Mat src,Rect rect){
		// Returns a view that shares src's pixels, not a copy, so releasing it does not free src.
		// Returns null when src or rect is null, or when the rect starts at or beyond src's right
		// or bottom edge.
		Mat tmpMat = null; 
		if(src == null || rect == null){
			LogUtils.LOGD(TAG, "matSafeCut: Param null !!!");
			return tmpMat;
		}
		int x = rect.x;
		int y = rect.y;
		int width = rect.width;
		int height = rect.height;
		if(x >= src.width() || y >= src.height() ){
			LogUtils.LOGD(TAG, "matSafeCut: Position out of src rect !!!");
			return tmpMat;
		}
		// A rect running past the right or bottom edge is moved inward and keeps its size, ending
		// one pixel short of the edge. For example, x 1050 with width 60 on a 1080-wide src
		// becomes x 1019. A rect wider or taller than src is moved to 0, and the Mat constructor
		// then rejects it.
		if(rect.width + x >= src.width()){
			x =  src.width() - rect.width - 1;
			width = rect.width - x;
		}
		if(rect.height + y >= src.height() ){
			y = src.height() - rect.height - 1;
			height = src.height() - height;
		}
		if(x < 0)
			x = 0;
		if(y < 0)
			y = 0;
		LogUtils.LOGD(TAG, "matSafeCut: src.width = " + src.width() + ", src.height, " + src.height()
			+ ", x = " + x + ", y = " + y + ", width = " + width + ", height = " + height);
		// The view is built from the shifted x and y with the requested width and height.
		Rect localRect = new Rect(x, y, rect.width, rect.height);
		tmpMat = new Mat(src, localRect);
		return tmpMat;
	}
}
