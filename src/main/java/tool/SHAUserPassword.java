/*
 * Hashes a password with MessageDigest and returns the Base64 digest prefixed with "{SHA}", in the
 * same form as the userPassword value CreateLDIF writes. The algorithm comes from the
 * SHA.algorithm property, default "SHA", but the prefix stays "{SHA}" whatever the algorithm.
 */
package tool;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.security.MessageDigest;

public class SHAUserPassword {
	public SHAUserPassword() {
	
	}

	public static String SHA(String password){
        String algorithm = "";
        // Empty input returns the literal text "null", and a digest failure returns "". Bytes come
        // from the platform default charset.
        if (password.trim()==null||password.equals("")){
        	return "null";
        }
        try {
            algorithm = System.getProperty("SHA.algorithm","SHA");
            //算法可变为："MD5"、"SHA"、"MD2"
            //创建此类的新实例，为指定的消息摘要Algoruthm 生成一个MessageDigest 对象
            MessageDigest md = MessageDigest.getInstance(algorithm);
            //将明文存为字节数组
            byte[] strTemp = password.getBytes();
            //用指定的字节数更新摘要。
            md.update(strTemp);
            //完成摘要计算，返回 hash 值。
            byte[] hash = md.digest();
            //将字节数组用base64 编码
            password=Base64.encode(hash);
            password="{SHA}"+password.trim();
          } catch ( Exception e ) {e.printStackTrace(); return "";}
          //返回密文密码字符串
          return password;
	}
}
