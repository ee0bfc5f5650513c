/*
 * Keeps a local language pack in step with the server. The request sends the MD5 of the installed
 * pack. When the reply's md5 differs, the zip at the reply's url is downloaded on a new thread and
 * unpacked into files/lang, and only then is the new MD5 saved. LangCallBack gets true once
 * unpacking ends, and false when nothing needs downloading or the reply can't be parsed. It gets
 * requestFailed on request or download errors.
 */
package com.green.booster.netlib.http.lang;

import com.green.booster.netlib.AccelInit;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.model.ModelParams;
import com.green.booster.netlib.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * 获取语言词库
 */
public class ILang extends AbsModule {

    private LangCallBack callBack;
    public ILang(LangCallBack callBack){
        this.callBack = callBack;
        super.init("yuyanbao",new ModelParams().setKey("md5").setValue(SPUtil.getString("key.langmd5")));
    }
    @Override
    public void doneSuccess(String result) {
        try {
            JSONObject jobj = new JSONObject(result);
            String zipURL = jobj.getString("url");
            String localMd5 = SPUtil.getString("key.langmd5");
            String serverMd5 = jobj.getString("md5");
            // Equal MD5 values mean the installed pack is current, so langResult(false) here means
            // "no new pack" rather than an error.
            if(!localMd5.equals(serverMd5)){
                // Download and unzip run on this worker thread, so the callbacks from downloadZip
                // are called on it, not on the caller's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadZip(zipURL,10,serverMd5);
                    }
                }).start();
            }else {
                callBack.langResult(false);
            }
        } catch (Exception e) {
            callBack.langResult(false);
        }
    }

    @Override
    public void doneFailed(String msg) {
        callBack.requestFailed(msg);
    }
    /**
     * timeout is in seconds and applies both to connecting and to each read; entries are streamed
     * straight from the connection.
     */
    public void downloadZip(String url, int timeout, final String md5){
        byte buff[] = new byte[1024];
        try {
            URL u = new URL(url);
            URLConnection con = u.openConnection();
            con.setConnectTimeout(1000 * timeout);
            con.setReadTimeout(1000 * timeout);
            ZipInputStream zipIn = new ZipInputStream(con.getInputStream());
            ZipEntry zipEntry;
            File unzipDir = new File(AccelInit.getContext().getFilesDir()+"/lang");
            if(!unzipDir.exists()){
                unzipDir.mkdir();
            }
            while((zipEntry = zipIn.getNextEntry())!=null){
                String name = zipEntry.getName();
                // 跳过解压后会落在目录之外的条目
                if(!new File(unzipDir, name).getCanonicalPath().startsWith(unzipDir.getCanonicalPath() + File.separator)){
                    zipIn.closeEntry();
                    continue;
                }
                //当前是文件
                if(!zipEntry.isDirectory()){
                    // Parent folders are not created here; they exist only if a directory entry
                    // for them came earlier.
                    String unzipPath = unzipDir + File.separator + zipEntry.getName();
                    File file = new File(unzipPath);
                    // If the file already exists, nothing is created, and FileOutputStream then
                    // truncates and overwrites it.
                    file.createNewFile();
                    try (FileOutputStream out = new FileOutputStream(file)) { //写入到具体文件中
                        while(true){
                            int b = zipIn.read(buff);
                            // read returns -1 at the end of the current entry, which ends the
                            // copy.
                            if(b<=0){ break; }
                            out.write(buff, 0, b);
                        }
                    }
                } else{ //文件夹目录
                    // Directory entry names end with "/", and that slash is stripped before
                    // mkdirs.
                    String folderName = name.substring(0, name.length()-1);
                    File file = new File(unzipDir + File.separator + folderName);
                    if(!file.exists()){
                        file.mkdirs();
                    }
                }
                zipIn.closeEntry();
            }
            zipIn.close();
            // The MD5 is saved only after every entry is written, so a failed download keeps the
            // old MD5 and the next request tries again.
            SPUtil.putString("key.langmd5",md5);
            callBack.langResult(true);
        } catch (IOException e) {
            e.printStackTrace();
            callBack.requestFailed(AccelLang.getString("lan_b18"));
        }
    }
}
