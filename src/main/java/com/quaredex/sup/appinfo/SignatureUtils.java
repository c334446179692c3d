/*
 * Produces hex fingerprints of signing data. getPackageCertHash() loads a decoded class by
 * reflection and parses the APK through methods chosen by SDK level to reach its Signature array.
 * It then turns the first signature into an X.509 certificate, digests the certificate's encoding
 * and formats the digest with toColonHex(). getJarEntryHex() reads one decoded entry of a jar,
 * reflectively fetches an array from that entry and hex-encodes the bytes of its first element
 * with bytesToHex(). Failures are caught and give null or an empty string.
 */
package com.quaredex.sup.appinfo;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quaredex.sup.StringDecoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureUtils {
    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Each byte becomes two uppercase hex digits joined by ':', for example {0x3C, -1} gives
     * "3C:FF". The length checks use the digit count taken before any padding.
     */
    private static String toColonHex(byte[] bytesIn) {
        StringBuilder result = new StringBuilder(bytesIn.length * 2);
        String hexSmall;
        for (int i = 0; i < bytesIn.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so -1 yields "ffffffff", and the
            // check below keeps only the last two digits, "ff".
            hexSmall = Integer.toHexString(bytesIn[i]);
            final int ilen = hexSmall.length();
            // A single digit, as for 10 giving "a", is prefixed with a decoded string.
            if (ilen == 1) {
                hexSmall = StringDecoder.decode(new byte[]{}, new byte[]{}) + hexSmall;
            }
            if (ilen > 2) {
                hexSmall = hexSmall.substring(ilen - 2, ilen);
            }
            result.append(hexSmall.toUpperCase());
            // No separator follows the last byte, so n bytes give n-1 colons.
            if (i < bytesIn.length - 1) {
                result.append(':');
            }
        }
        return result.toString();
    }

    /**
     * Jar dosyasındaki bir girdiyi okur ve yansıma ile elde edilen ilk öğenin
     * baytlarını onaltılık dizge olarak döndürür.
     *
     * @param jarPath Dosya yolu
     * @return Onaltılık dizge; hata olursa boş dizge
     */
    public static String getJarEntryHex(String jarPath) {
        byte[] buffer = new byte[8192];
        try (JarFile jarFile = new JarFile(jarPath)) {
            JarEntry jarEntry = jarFile.getJarEntry(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // If the entry does not exist, getJarEntry returns null and the next call throws,
            // which is caught and yields the empty string.
            InputStream inputStream = jarFile.getInputStream(jarEntry);
            // The content is discarded. java.util.jar records an entry's signer data only once its
            // stream has been read to the end, so this loop must finish before the reflective
            // lookup below.
            while (inputStream.read(buffer, 0, buffer.length) != -1) {
                // girdi sonuna kadar okunur
            }
            // getDeclaredMethod searches only the entry's own runtime class, not its superclasses,
            // and setAccessible lets a non-public method be called.
            Method entryMethod = jarEntry.getClass().getDeclaredMethod(StringDecoder.decode(new byte[]{}, new byte[]{}));
            entryMethod.setAccessible(true);
            Object[] elements = (Object[]) entryMethod.invoke(jarEntry);
            // A null or empty array falls through to the empty-string return.
            if (elements != null && elements.length > 0) {
                Object firstElement = elements[0];
                Method elementMethod = firstElement.getClass().getDeclaredMethod(StringDecoder.decode(new byte[]{}, new byte[]{}));
                elementMethod.setAccessible(true);
                return bytesToHex((byte[]) elementMethod.invoke(firstElement));
            }
        } catch (Throwable e) {
            e.toString();
        }
        return "";
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension, so -1 becomes 255 and "ff". Unlike
            // toColonHex(), the digits stay lowercase and have no separator.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                buffer.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
                buffer.append(hex);
            } else {
                buffer.append(hex);
            }
        }
        return buffer.toString();
    }

    /**
     * APK'nın ilk imzasının sertifika özetini iki nokta ile ayrılmış onaltılık dizge olarak döndürür.
     *
     * @param apkPath APK dosya yolu
     * @return Özet dizgesi; alınamazsa null
     */
    public static String getPackageCertHash(String apkPath) {
        Signature[] sigs = null;
        // The class is resolved by a decoded name at run time. Every method and field below is
        // looked up by decoded name on that class or on the objects it returns.
        String className = StringDecoder.decode(new byte[]{}, new byte[]{});
        try {
            Class targetClass = Class.forName(className);
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Object target;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            displayMetrics.setToDefaults();
            Object result = null;
            // SDK_INT above KITKAT_WATCH means API 21 or later. In this branch a no-argument
            // instance parses a File together with an int flag.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                target = targetClass.getConstructor().newInstance();
                Method fileMethod = targetClass.getDeclaredMethod(StringDecoder.decode(new byte[]{}, new byte[]{}), File.class, int.class);
                Object[] valuesArgs = new Object[2];
                valuesArgs[0] = new File(apkPath);
                valuesArgs[1] = PackageManager.GET_SIGNATURES;
                result = fileMethod.invoke(target, valuesArgs);
                // On API 28 and later, the second call takes a boolean, and the signatures sit two
                // fields deep in the parse result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Method resultMethod = targetClass.getDeclaredMethod(StringDecoder.decode(new byte[]{}, new byte[]{}), result.getClass(), boolean.class);
                    resultMethod.invoke(target, result, false);
                    Field outerField = result.getClass().getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    outerField.setAccessible(true);
                    Object outerValue = outerField.get(result);
                    Field innerField = outerValue.getClass().getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    innerField.setAccessible(true);
                    sigs = (Signature[]) innerField.get(outerValue);
                } else {
                    // Before API 28, the second call takes the GET_SIGNATURES flag, and the
                    // signatures are read from one field of the result.
                    Method resultMethod = targetClass.getDeclaredMethod(StringDecoder.decode(new byte[]{}, new byte[]{}), result.getClass(), int.class);
                    resultMethod.invoke(target, result, PackageManager.GET_SIGNATURES);
                    Field resultField = result.getClass().getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    sigs = (Signature[]) resultField.get(result);
                }
            } else {
                // On API 20 and earlier, the instance is built with the path. Parsing also takes
                // the path and the default DisplayMetrics, which only this branch uses.
                target = targetClass.getConstructor(typeArgs).newInstance(apkPath);
                Method fileMethod = targetClass.getDeclaredMethod(StringDecoder.decode(new byte[]{}, new byte[]{}), File.class, String.class, DisplayMetrics.class, int.class);
                Object[] valuesArgs = new Object[4];
                valuesArgs[0] = new File(apkPath);
                valuesArgs[1] = apkPath;
                valuesArgs[2] = displayMetrics;
                valuesArgs[3] = PackageManager.GET_SIGNATURES;
                result = fileMethod.invoke(target, valuesArgs);
                Method resultMethod = targetClass.getDeclaredMethod(StringDecoder.decode(new byte[]{}, new byte[]{}), result.getClass(), int.class);
                resultMethod.invoke(target, result, PackageManager.GET_SIGNATURES);
                Field resultField = result.getClass().getDeclaredField(StringDecoder.decode(new byte[]{}, new byte[]{}));
                sigs = (Signature[]) resultField.get(result);
            }
        } catch (Throwable ignore) {
        }
        // Any reflective failure above was dropped and left sigs null, so the method returns null.
        if (sigs != null) {
            try {
                // Only the first signature is hashed. An empty array throws here, and the outer
                // catch logs it.
                Signature signature = sigs[0];
                byte[] signatureBytes = signature.toByteArray();
                InputStream input = new ByteArrayInputStream(signatureBytes);
                CertificateFactory certFactory = null;
                X509Certificate cert = null;
                try {
                    certFactory = CertificateFactory.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cert = (X509Certificate) certFactory.generateCertificate(input);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
                // The digest is taken over the certificate's DER encoding, not over the raw
                // signature bytes.
                MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
                byte[] digest = md.digest(cert.getEncoded());
                return toColonHex(digest);
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return null;
    }
}
