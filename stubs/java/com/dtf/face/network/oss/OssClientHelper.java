// Stand-in for the face/OCR SDK (com.dtf.face), which no registry serves: only what elnedor uses.
package com.dtf.face.network.oss;

public class OssClientHelper {
    public interface OssClientUploadListener {
        boolean onUploadSuccess(int index, String objectName, String xSJsonReport);

        boolean onUploadError(int index, String clientID, String msg, String errorCode);

        void onFinish(int i, int i1);
    }
}
