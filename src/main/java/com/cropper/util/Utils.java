/*
 * Writes bitmaps to PNG files, optionally handing them to the media scanner or to a WeChat chat,
 * and uploads image files to the server as multipart posts. Both upload methods build their
 * parameters and go through post(), which attaches the file and sends it with the one shared
 * SyncHttpClient. Outcomes are delivered only as Handler messages whose codes come from
 * HandlerParamsConfig; a failed upload never throws to the caller.
 */
package com.cropper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import talbevan.cn.mine.http.net.BaseHttpHelper;
import talbevan.cn.mine.http.net.HandlerParamsConfig;
import talbevan.cn.mine.http.utils.JsonObjectResponseHandler;
import talbevan.cn.mine.http.zk.UrlManager;
import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.utils.HandlerUtils;
import talbevan.cn.mine.utils.JsonUtils;
import talbevan.cn.mine.utils.MemoryData;
import talbevan.cn.mine.utils.Parts;
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.wxapi.Constants;

/**
 * 图片的保存、分享和上传。上传都在调用者的后台线程里同步进行，结果经 handler 送回。
 */
public class Utils {

    /**
     * Shared by every upload; its timeout is set once in the static block below.
     */
    private static final SyncHttpClient client = new SyncHttpClient();

    static {
        client.setTimeout(BaseHttpHelper.TIMEOUT);
    }

    /**
     * 把 bitmap 存成 PNG 到 path，先建好目录 dir
     */
    public static void saveMyBitmap(Context context, String dir, String path, Bitmap bitmap) throws IOException {
        // The mkdirs result is not checked; if the directory cannot be made, the FileOutputStream
        // constructor throws FileNotFoundException, which the caller gets as an IOException.
        new File(dir).mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        try {
            // PNG is lossless, so the quality 100 has no effect; the finally block closes the
            // stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * 同 saveMyBitmap，并让媒体库收录这张图片
     */
    public static void saveMyComicBitmap(Context context, File dir, String fileName, Bitmap bitmap) throws IOException {
        // fileName is used as the full output path and as the path handed to the scanner; dir is
        // only created, not joined to it.
        saveMyBitmap(context, dir.getPath(), fileName, bitmap);
        MediaScannerConnection.scanFile(context, new String[]{fileName}, null, null);
    }

    /**
     * 同 saveMyBitmap，再把图片分享到微信会话
     */
    public static void shareMyBitmap(Context context, String dir, String path, Bitmap bitmap) throws IOException {
        saveMyBitmap(context, dir, path, bitmap);
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A timestamp-based transaction tells successive share requests apart.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the image to a chat rather than to any other scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        Constants.api.sendReq(req);
    }

    /**
     * 上传人脸照片；服务器返回的头像画法经 standardProcess 后存为 MemoryData 的头像，
     * 随 HANDLER_REQUEST_UPLOADIMG_SUCCESS 送回。识别不了发 FIAL，连不上发 HANDLER_INTERNET_ERROR。
     */
    public static void uploadFaceToServer(String path, String name, final Handler handler) {
        post(UrlManager.uploadImageUrl(), path, name, new RequestParams(), new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString returns an empty string for a missing result_code, so a reply without
                // one is treated as a failure.
                if (response.optString("result_code").equals("0")) {
                    ArrayItem item = JsonUtils.jsonToBean(response.optJSONObject("data").toString(), ArrayItem.class);
                    Parts.standardProcess(item);
                    MemoryData.setHeadInstance(item);
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_REQUEST_UPLOADIMG_SUCCESS, item);
                } else {
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_REQUEST_UPLOADIMG_FIAL);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_INTERNET_ERROR);
            }
        });
    }

    /**
     * 上传头像（isHead）或全身像，带上 accesstoken
     */
    public static void uploadimg(String path, String name, final Handler handler, boolean isHead) {
        // Both callbacks share the codes chosen here, so a head upload reports only head codes and
        // a body upload only body codes.
        final int success = isHead ? HandlerParamsConfig.UPLOAD_HEAD_SUCCESS : HandlerParamsConfig.UPLOAD_BODY_SUCCESS;
        final int fail = isHead ? HandlerParamsConfig.UPLOAD_HEAD_FAIL : HandlerParamsConfig.UPLOAD_BODY_FAIL;
        RequestParams params = new RequestParams();
        params.put("accesstoken", SPF.getAC());
        post(isHead ? UrlManager.uploadHead() : UrlManager.uploadBody(), path, name, params, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                HandlerUtils.sendMessage(handler, response.optString("result_code").equals("0") ? success : fail);
            }

            @Override
            public void onFailure(Throwable e) {
                HandlerUtils.sendMessage(handler, fail);
            }
        });
    }

    // 把文件作为 "file" 部分（文件名 name）连同 params 以 multipart 提交
    private static void post(String url, String path, String name, RequestParams params, JsonObjectResponseHandler responseHandler) {
        try {
            // The part is always labelled image/png whatever the file holds; a missing file is
            // reported straight to onFailure on the calling thread and nothing is sent.
            params.put("file", new File(path), "image/png", name);
        } catch (FileNotFoundException e) {
            responseHandler.onFailure(e);
            return;
        }
        responseHandler.handle(url, null, true);
        // With the synchronous client this call blocks until the reply and the response handler
        // have run on the calling thread.
        client.post(url, params, responseHandler);
    }
}
