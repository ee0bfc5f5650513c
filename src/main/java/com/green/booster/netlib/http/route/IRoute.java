/*
 * Checks a "route" reply for a newer route archive. When its hash differs from the one stored
 * under key.aroutemd5, it downloads the zip on a background thread and unpacks it into the app's
 * files/route folder. The stored hash is updated only after the whole archive is extracted, so a
 * failed download leaves the old hash and a later reply triggers it again. Failed requests and
 * parse errors are dropped silently.
 */
package com.green.booster.netlib.http.route;

import com.green.booster.netlib.AccelInit;
import com.green.booster.netlib.http.AbsModule;
import com.green.booster.netlib.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class IRoute extends AbsModule {

    public IRoute() {
        super.init("route");
    }

    @Override
    public void doneSuccess(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String localMD5 = SPUtil.getString("key.aroutemd5");
            String md5 = json.getString("inlandmd5");
            if (!localMD5.equals(md5)) {
                final String url = json.getString("inlandurl");
                // The network fetch runs off the calling thread; url and md5 are captured by the
                // Runnable.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadRoute(url, md5);
                    }
                }).start();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void doneFailed(String data) {

    }

    private void downloadRoute(String zipUrl, String md5) {
        byte[] buffer = new byte[1024];
        int length;
        try {
            URL url = new URL(zipUrl);
            URLConnection conn = url.openConnection();
            InputStream inStream = conn.getInputStream();
            ZipInputStream inZip = new ZipInputStream(inStream);
            ZipEntry zipEntry;
            String szName = "";
            File path = new File(AccelInit.getContext().getFilesDir() + "/route/");
            if (!path.exists()) {
                path.mkdir();
            }
            while ((zipEntry = inZip.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    szName = path + "/" + zipEntry.getName();
                    // Canonical paths resolve ".." parts, so an entry named "../x" lands outside
                    // route and is skipped; the appended separator stops a sibling folder such as
                    // route2 from passing the prefix test.
                    File route = new File(szName);
                    // skip entries that would be written outside the route directory
                    if (!route.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
                        inZip.closeEntry();
                        continue;
                    }
                    // No parent folders are created for nested entry names, so a missing folder
                    // raises an IOException that ends extraction without saving the hash.
                    route.createNewFile();
                    try (FileOutputStream fileout = new FileOutputStream(route)) {
                        while ((length = inZip.read(buffer)) > 0) {
                            fileout.write(buffer, 0, length);
                        }
                    }
                }
                inZip.closeEntry();
            }
            inZip.close();
            SPUtil.putString("key.aroutemd5", md5);
        } catch (IOException e) {
        }
    }
}
