/*
 * Returns the lowercase hex MD5 of the app's first signing certificate, read from PackageManager
 * with GET_SIGNATURES. An empty signature array gives null. The text "error!" is returned when the
 * digest algorithm cannot be found.
 */
package com.snail.utilsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtil {

    public static String getAppSignatureMd5(Context context) {
        return getSignatureHash(context, context.getPackageName(), "MD5");
    }

    private static String getSignatureHash(Context context, String packageName, String algorithm) {
        Signature[] sigs = getSignatures(context, packageName);
        if (sigs.length > 0) {
            // Only the first signature is hashed; any others are ignored.
            Signature signature = sigs[0];
            return digestSignature(signature, algorithm);
        } else {
            return null;
        }
    }

    private static Signature[] getSignatures(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String digestSignature(Signature signature, String algorithm) {
        byte[] signaturBytes = signature.toByteArray();
        String myString = "error!";
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);

            if (md != null) {
                byte[] digest = md.digest(signaturBytes);
                StringBuilder builder = new StringBuilder();
                for (byte b : digest) {
                    // OR-ing with 0x100 forces three hex digits, and substring keeps the last two.
                    // Byte 0x0a becomes "10a" and then "0a"; byte -1 is masked to 0xff, giving
                    // "1ff" and then "ff".
                    builder.append(Integer.toHexString((0x0001 << 8) | (0x00ff & b)).substring(1, 3));
                }
                myString = builder.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return myString;
    }

}
