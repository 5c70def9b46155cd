/*
 * Builds Spring JdbcTemplate objects backed by the jdbc/LiferayPool data source, which is looked
 * up through JNDI and cached in a static map keyed by the DataSource class name.
 */
package db;

import com.liferay.util.JNDIUtil;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

@SuppressWarnings({"unchecked","rawtypes"})
public class DBUtil extends JdbcTemplate{
    
	public static final String DATA_SOURCE_JNDI = "jdbc/LiferayPool";

    private DataSource datasource;
    
    public static Map<String,DataSource> map = new HashMap();

    // Each call returns a new template and only the data source is shared; a lookup failure is
    // printed, leaving the template without one.
    public static DBUtil getInstance(){
    	DBUtil db1 = new DBUtil();
		try {
			db1.setDataSource(db1.getDataSources());
		} catch (NamingException e) {
			e.printStackTrace();
		}
		return db1;
	}
	
    public DataSource getDataSources() throws NamingException {
	   		
			datasource=DBUtil.map.get(DataSource.class.getName());
			
			try{
				if(datasource==null){
					
					datasource = (DataSource)JNDIUtil.lookup(new InitialContext(),DATA_SOURCE_JNDI);
					
					DBUtil.map.put(DataSource.class.getName(),datasource);
			
				}
			}catch(Exception e){
				
				// If the first lookup or caching throws, the lookup is tried once more, and an
				// exception from that retry reaches the caller.
				datasource = (DataSource)JNDIUtil.lookup(new InitialContext(),DATA_SOURCE_JNDI);
				if(datasource!=null){
					DBUtil.map.put(DataSource.class.getName(),datasource);
				}
				
			}
      
        return datasource;
	   		
	   }

}
