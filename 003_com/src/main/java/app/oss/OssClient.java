package app.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The objects of the app's Aliyun OSS buckets on one endpoint, through the Aliyun OSS SDK. The
 * app holds no access keys, so every request goes out unsigned (anonymous access). Each call
 * blocks, so it runs on a worker thread.
 */
public class OssClient {
    private final OSS oss;

    public OssClient(Context context, String endpoint) {
        ClientConfiguration conf = new ClientConfiguration();
        // Host names resolve through the system's resolver.
        conf.setHttpDnsEnable(false);
        oss = new OSSClient(context.getApplicationContext(), endpoint,
                new OSSPlainTextAKSKCredentialProvider("", ""), conf);
    }

    /**
     * False when the object is absent or the store cannot be reached.
     */
    public boolean objectExists(String bucket, String key) {
        HeadObjectRequest request = new HeadObjectRequest(bucket, key);
        request.setIsAuthorizationRequired(false);
        try {
            oss.headObject(request);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The object's bytes, or null when it is absent or cannot be read.
     */
    public byte[] downloadObject(String bucket, String key) {
        GetObjectRequest request = new GetObjectRequest(bucket, key);
        request.setIsAuthorizationRequired(false);
        try (InputStream in = oss.getObject(request).getObjectContent()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the bytes as the object; true when the store took them.
     */
    public boolean upload(String bucket, String key, byte[] data) {
        PutObjectRequest request = new PutObjectRequest(bucket, key, data);
        request.setIsAuthorizationRequired(false);
        try {
            oss.putObject(request);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
