/*
 * Data-access contract with two list queries, plus create, modify and delete that report success
 * as a boolean.
 */
package milara.appsys.dao;

import java.util.List;

public interface IURLDAO {
public List getDataSource();
public List getClobItem();
public boolean create(Object obj);
public boolean modify(Object obj);
public boolean delete(Object obj);
}
