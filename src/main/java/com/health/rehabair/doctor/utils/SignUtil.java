/*
 * Builds request-signing strings. getUnsignParams strips the ampersands from a query string and
 * appends the configured hide params plus a number that pactParams derives from the parameter
 * count and the app version name. getSign sorts a parameter map into key=value pairs, signs them
 * with an RSA private key through sign, and returns the URL-encoded result prefixed with "sign=".
 * Only the first path reads MyEngine's config (hide params and version name); getSign and sign
 * depend only on their arguments.
 */
package com.health.rehabair.doctor.utils;

import android.text.TextUtils;
import android.util.Log;

import com.health.rehabair.doctor.engine.MyEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    /**
     * 获取需要签名的参数:去掉&的参数 + 隐藏参数 + 特殊处理参数
     */
    public static String getUnsignParams(String params) {
        if(params == null){
            params = "";
        }
        //特殊处理了参数
        String specialKey = pactParams(params);
        //隐藏参数
        String mhideparams = MyEngine.singleton().getConfig().getHideParams();
        //去除&
        params = params.replaceAll("&", "");
        //拼接params
        String unsignParams = params + mhideparams + specialKey;
        Log.i("unsignParams",unsignParams);
        return unsignParams;
    }
    //特殊处理参数 由参数个数和版本号计算出一个数值
    public static String pactParams(String params){
        //初始化参数
        long parambits = 0;
        //用&作为分隔符来切割字符串 形成数组
        int splitlength = params.split("&").length;
        //如果params为空 参数个数为0
        if(params.equals("")){
            splitlength = 0;
        }
        //获取APP的版本名
        String versionName = MyEngine.singleton().getConfig().getVersionName();
        if(!TextUtils.isEmpty(versionName)){
            //按.切割版本号
            String[] splitArray = versionName.split("\\.");
            int versionNameA = Integer.parseInt(splitArray[0]);
            int versionNameB = Integer.parseInt(splitArray[1]);
            int versionNameC = Integer.parseInt(splitArray[2]);
            int versionSum = versionNameA + versionNameB + versionNameC;
            int squareSum = versionNameA * versionNameA + versionNameB * versionNameB + versionNameC * versionNameC;
            parambits = splitlength * versionSum * versionSum * versionSum + squareSum * squareSum * squareSum + versionNameA * versionNameB * versionNameC;
        }
        return String.valueOf(parambits);
    }

    /**
     * 签名
     * @param params
     * @param privateKey 不能为空
     * @return
     */
    public static String getSign(Map<String, String> params, String privateKey) {
        StringBuilder signSrc = new StringBuilder();
        // Keys are sorted so the signed text does not depend on the map's iteration order. Pairs
        // are joined with '&', and the last pair is appended after the loop so there is no
        // trailing '&'. Values go in unencoded, and an empty map makes the last-key lookup throw.
        List<String> paramKeys = new ArrayList<String>(params.keySet());
        Collections.sort(paramKeys);
        for (int i = 0; i < paramKeys.size() - 1; i++) {
            String key = paramKeys.get(i);
            String value = params.get(key);
            signSrc.append(buildKeyValue(key, value, false)).append("&");
        }
        String lastKey = paramKeys.get(paramKeys.size() - 1);
        String lastValue = params.get(lastKey);
        signSrc.append(buildKeyValue(lastKey, lastValue, false));
        // sign returns null when any step of key decoding or signing throws.
        String sign = sign(signSrc.toString(), privateKey);
        String encodedSign;
        // The signature is URL-encoded so it can travel as a query value; if UTF-8 were rejected
        // the result would be "sign=" with an empty value.
        try {
            encodedSign = URLEncoder.encode(sign, DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedSign = "";
        }
        return "sign=" + encodedSign;
    }

    /**
     * With isEncode the value is URL-encoded as UTF-8, falling back to the raw value if that
     * charset is rejected; getSign always passes false.
     */
    public static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, DEFAULT_CHARSET));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * @param content    需要签名的内容
     * @param privateKey 私钥
     * @return 签名
     */
    public static String sign(String content, String privateKey) {
        // The key string is Base64-decoded into PKCS#8 bytes, turned into an RSA private key, and
        // used to sign the UTF-8 bytes of content with SHA1withRSA; the raw signature is then
        // encoded by Base64Sign. Any exception along this chain is printed and null is returned.
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            java.security.Signature signature = java.security.Signature
                    .getInstance(SIGN_ALGORITHMS);

            signature.initSign(priKey);
            signature.update(content.getBytes(DEFAULT_CHARSET));

            byte[] signed = signature.sign();

            return Base64Sign.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
 }
