/*
 * Declares an empty class in the certificate DAO package.
 */
package milara.cert.dao;

public class UserApplyCertDAO {
}
