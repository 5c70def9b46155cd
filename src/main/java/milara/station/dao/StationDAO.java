/*
 * Loads station entries from the LDAP subtree named by searchbase into Station objects when the
 * DAO is constructed. fillList uses cn=* when the filter is null or empty. It maps each node's cn
 * and sn onto value slots 0 and 1 (station id and Chinese name). It also stores "id-name" strings
 * in a static list shared by all instances. getStationByCode later scans the loaded list by id.
 */
package milara.station.dao;

import db.LDAPDBOperation;

import java.util.ArrayList;
import java.util.List;

import milara.station.model.Station;

/**
 * 岗位操作类
 *
 */
public class StationDAO {
	
	private List<Station> list=null;	// 查询结果集
	/**
	 * Static, so every StationDAO reads the same list; each fillList that actually runs replaces
	 * it.
	 */
	private static List<String> strlist=null;// 将目标属性值抽取出来的独立结果集
	
	private static final String searchbase="ou=STATION,ou=ORG"; 
	
	/*
	 * 以下每个staticArray数组一一对应
	 */
	private static String[] AttributeArgs={"cn","sn"}; //目标对象Class需要拥有的属性，不一定应该与LDAP中相应对象完全匹配
	private static int AttributeArgs_length=AttributeArgs.length;
	private static int[] AttributeStates={1,1};		   //对应AttributeArgs的读取状态 1-未读取 0-已读取
	
	
	public StationDAO(){
		fillList("");
	}
	
	public StationDAO(String filter){
		fillList(filter);
	}
	
	public void fillList(String filter){
		
		// Loads only once per instance; while list is non-null a new filter has no effect.
		if( list==null ){		
		
			List<String> stringlist=new ArrayList<String>();
			List<Station> list=new ArrayList<Station>();//最终返回结果
			List ldapList=null;						//LDAP返回列表
			String Myfilter="";
			if(filter==null||filter.equals(""))
				Myfilter="cn=*";
			else 
				Myfilter=filter;
			LDAPDBOperation ldap=LDAPDBOperation.getInstance(searchbase);
			ldapList=ldap.search("",Myfilter); 
			ldap.CloseCTX();
			if( ldapList!=null )
			{
				int ldapList_size=ldapList.size();
				for(int i=0;i<ldapList_size;i++)
				{
					Station obj=new Station();		//实际结果对象
					String[][] node=(String[][])ldapList.get(i);//每个数据节点
					int node_length=node.length;
					// Cloned for each node so flags set for one node do not carry over to the
					// next; 1 means unread.
					int[] state=AttributeStates.clone();	//为了做参数判断，先克隆一个AttributeStates去做判断
					for(int j=1;j<node_length;j++){
						if( node[j][0].equals("objectclass") ) continue;  //判断objectclass，此属性为每个node都会存在
						for(int l=0;l<AttributeArgs_length;l++){
							if( state[l]==1&&node[j][0].equals(AttributeArgs[l]) )
							{
								obj.setValue(l,node[j][1]);
								state[l]=0;
								break;
							}
						}
					}
					list.add(obj);	
					// Uses "-" between the two values, e.g. id "01" and name "X" give "01-X".
					stringlist.add( obj.getValue(0)+"-"+obj.getValue(1) );
				}		
			}
			
			this.list=list;	
			this.setStrlist(stringlist);
		}
		
	}
	
	/**
	 * Compares slot 0 (stationId) and returns the first match, or null.
	 */
	public Station getStationByCode(String code){
		Station po=null;//定义一个实体对象引用，准备返回结果用
		for(int i=0;i<list.size();i++){
			po=list.get(i);			
			if( po.getValue(0).equals(code) ){
				return po;
			}
		}
		return null;
	}
	
	
	public List<Station> getList() {
		if(list!=null)
			return list;
		return null;
			
		
	}

	public void setList(List<Station> list) {
		this.list = list;
	}

	public static List<String> getStrlist() {
		return strlist;
	}

	public static void setStrlist(List<String> strlist) {
		StationDAO.strlist = strlist;
	}

}
