/*
 * Turns upload outcomes into calls on the guide activity: an invalid access key goes to activity.a
 * with the token-invalid code, other errors send message 1002 through activity.e, and completion
 * sends 1001.
 */
package elnedor;

import com.dtf.face.ToygerConst;
import com.dtf.face.network.oss.OssClientHelper;
import com.dtf.face.ocr.ui.OcrGuideBaseActivity;

public class OcrUploadListener implements OssClientHelper.OssClientUploadListener {

    public final OcrGuideBaseActivity activity;

    public OcrUploadListener(OcrGuideBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 单张图片上传成功回调
     * @return 始终返回 false
     */
    @Override
    public boolean onUploadSuccess(int index, String objectName, String xSJsonReport) {
        return false;
    }

    /**
     * 文件上传失败回调
     * @param errorCode 错误码
     * @return 始终返回 false
     */
    @Override
    public boolean onUploadError(int index, String clientID, String msg, String errorCode) {
        if ("InvalidAccessKeyId".equalsIgnoreCase(errorCode)) {
            //accessKey无效
            activity.a(ToygerConst.ZcodeConstants.ZCODE_OSS_TOKEN_INVALID);
            return false;
        }
        // Runs for every other error code, null included, because equalsIgnoreCase is called on
        // the literal.
        activity.e.sendEmptyMessage(1002);
        return false;
    }

    /**
     * 单任务上传完成回调
     */
    @Override
    public void onFinish(int i, int i1) {
        // Only matching counts send 1001; for example onFinish(3, 3) sends it, while onFinish(2,
        // 3) sends nothing.
        if (i == i1) {
            activity.e.sendEmptyMessage(1001);
        }
    }
}
