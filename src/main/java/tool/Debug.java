package tool;

/**
 * 提供调试功能的类.
 */
public class Debug {
  /**
   * 是否测试 pki.cas 的用户登录.
   */
  public static boolean TEST_LDAP_PKI_CAS_USER = false;
  
  /**
   * pki.cas 测试用户名.
   */
  public static String TEST_LDAP_PKI_CAS_USER_ID = "webmaster";
      
  /**
   * 是否启动日志.
   */
  public static boolean TEST_LOG = true;  
}
