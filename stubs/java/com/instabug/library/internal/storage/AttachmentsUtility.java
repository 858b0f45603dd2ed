// Stand-in for the bug-report/survey SDK's attachment encryption (com.instabug.library:instabug is not served here):
// files are encrypted in place with AES/CTR under a key kept in the app's no-backup folder.
package com.instabug.library.internal.storage;

import android.app.Application;

import com.instabug.library.Instabug;
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper;
import com.instabug.library.model.Attachment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AttachmentsUtility {

    public static void encryptAttachmentsAndUpdateDb(List<Attachment> attachments) {
        if (attachments == null) return;
        for (Attachment a : attachments) {
            if (a.getLocalPath() != null && !a.isEncrypted() && crypt(a, Cipher.ENCRYPT_MODE)) {
                a.setEncrypted(true);
                AttachmentsDbHelper.update(a);
            }
        }
    }

    /** True when the attachment's file is (now) plain. */
    public static boolean decryptAttachmentAndUpdateDb(Attachment attachment) {
        if (!attachment.isEncrypted()) return true;
        if (attachment.getLocalPath() == null || !crypt(attachment, Cipher.DECRYPT_MODE)) return false;
        attachment.setEncrypted(false);
        AttachmentsDbHelper.update(attachment);
        return true;
    }

    private static boolean crypt(Attachment attachment, int mode) {
        File file = new File(attachment.getLocalPath());
        if (!file.isFile()) return false;
        try {
            byte[] key = key();
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            byte[] data = Files.readAllBytes(file.toPath());
            byte[] out;
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] enc = cipher.doFinal(data);
                out = new byte[16 + enc.length];
                System.arraycopy(iv, 0, out, 0, 16);
                System.arraycopy(enc, 0, out, 16, enc.length);
            } else {
                if (data.length < 16) return false;
                cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
                out = cipher.doFinal(data, 16, data.length - 16);
            }
            Files.write(file.toPath(), out);
            return true;
        } catch (IOException | GeneralSecurityException e) {
            return false;
        }
    }

    private static synchronized byte[] key() throws IOException {
        Application app = Instabug.getApplication();
        if (app == null) throw new IOException("no application");
        File f = new File(app.getNoBackupFilesDir(), "attachments.key");
        if (f.length() == 16) return Files.readAllBytes(f.toPath());
        byte[] k = new byte[16];
        new SecureRandom().nextBytes(k);
        Files.write(f.toPath(), k);
        return k;
    }
}
