/*
 * Manages links between roles and menu entries in ldap_rolemenu, where rows with type_ 0 and type_
 * 1 are queried and written separately. It also reads a menu tree from an XML file. queryNoSet
 * loads a role's type_ 0 app ids, walks the tree file, and collects into menulist the text of each
 * action-bearing leaf not among them. loadXml stores the tree's first node for getPriNode, and
 * searchNode calls getParentNode, which appends ancestor texts to parlist for getParlist. These
 * fields make each instance stateful, so the result lists reflect the calls made on that instance.
 */
package milara.rolemenu;

import db.DBUtil;

import java.io.File;
import java.net.URI;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 任务<br>
 * 完成角色和菜单的配置
 *
 */
public class RoleMenuServer {
	private DBUtil db = DBUtil.getInstance();
	/**
	 * 未配置的应用系统，未配置的包括没有配过的，删除的 放到menulist里面
	 */
	private List<String> menulist = new ArrayList<String>();
	
	/**
	 * 树的根节点
	 */
	private Node priNode =null;
	
	/**
	 * 保存某个节点所有父节点的text
	 */
	private List<String> parlist = new ArrayList<String>();
	
	  /**
	   *  查询未关联的
	   * @param roleid
	   * @return
	   */
	 public List<String> queryNoSet(String roleid) {
		 
		 // The app ids already linked with type_ 0 become the exclusion list for the tree walk.
		 List<RoleMenu> rms= queryHasSet(roleid);//只查询状态为0的  
		 menulist = new ArrayList<String>();//每次查询重新收集
		 List<String> menu = new ArrayList<String>();
		 for(int i=0;i<rms.size();i++){
			 menu.add(rms.get(i).getApp_id());
		 }
		// Takes the decoded path of the code source location and keeps everything before the first
		// "WEB-INF". If the path contains no WEB-INF, split returns the whole path and the file
		// name is appended to it.
		String path = URI.create(this.getClass().getProtectionDomain().getCodeSource().getLocation().toString()).getPath();  //web应用根目录下的WEB-INF之前的部分
		path = path.split("WEB-INF")[0] + "is/Xtree/tree.xml"; //web应用根目录下的is/Xtree/tree.xml
		try {
			// getxml catches its own exceptions, so a missing or unreadable file just leaves
			// menulist empty.
			getxml(path,menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return menulist;
	  }

	 /**
	  * 查询已有关联的
	  * @param roleid
	  * @return
	  */
	 public  List<RoleMenu> queryHasSet(String roleid){
		 // The join also requires the role to exist in ldap_role, and roleid is bound as a string.
		 String sql  = "select t.roleid,r.app_id,t.rolename from ldap_role t,ldap_rolemenu r where t.roleid=r.roleid and t.roleid=? and type_=0";
		 List<Map<String, Object>> list =  db.queryForList(sql, new Object[]{roleid});
		 List<RoleMenu> rolemenulist = new ArrayList<RoleMenu>();
		 for(int i=0;i<list.size();i++){
			 Map<String, Object> map = list.get(i);
			 RoleMenu rm = new RoleMenu();
			 rm.setApp_id((String)map.get("app_id"));
			 rm.setRoleid(String.valueOf(map.get("roleid")));
			 rm.setRolename((String)map.get("rolename"));
			 rolemenulist.add(rm);
		 }
		return rolemenulist;
	 }

	public String setMenuTree(String usercode) {
		// Collects the app ids of every role linked to the user, joined with ";". For example, A
		// and B give "A;B" and no rows give "". An app shared by two of the user's roles appears
		// twice.
		String sql = "select a.usercode,b.app_id from ldap_roletouser a inner join ldap_rolemenu b on a.roleid=b.roleid where b.type_=0 and a.usercode=?";
		List<Map<String, Object>> list = db.queryForList(sql, new Object[]{usercode});
		String ret = "";
		Map<String, Object> map = null;
		for(int i=0;i<list.size();i++){
			map = list.get(i);
			ret = ret+(String)map.get("app_id")+";";
		}
		if(!"".equals(ret)){
			ret = ret.substring(0, ret.length()-1);
		}
		return  ret;
	}

	 
	 /**
	  * 角色关联一系统服务。
	  * @param sources
	  * @return
	  */
	public int saveRoleMenu1(String sources){
		// sources uses the form "app1;app2&roleid", which updateservice splits.
		String sql = "insert into ldap_rolemenu(roleid,app_id,type_) values(?,?,0)";
		
		return  updateservice(sql,sources);
	}
	 

	public List<RoleMenu> querySysHasSet(String roleid) {
		 // Same as queryHasSet but for type_ 1 rows. The local list shadows the menulist field and
		 // leaves it untouched.
		 String sql  = "select t.roleid,r.app_id,t.rolename from ldap_role t,ldap_rolemenu r where t.roleid=r.roleid and t.roleid=? and type_=1";
		 List<Map<String, Object>> list =  db.queryForList(sql, new Object[]{roleid});
		 List<RoleMenu> menulist = new ArrayList<RoleMenu>();
		 for(int i=0;i<list.size();i++){
			 Map<String, Object> map = list.get(i);
			 RoleMenu rm = new RoleMenu();
			 rm.setApp_id((String)map.get("app_id"));
			 rm.setRoleid(String.valueOf(map.get("roleid")));
			 rm.setRolename((String)map.get("rolename"));
			 menulist.add(rm);
		 }
		return menulist;
	}
	 
	/**
	 * 批量保存角色关联(type_=1)
	 * @param sources
	 * @return
	 */
	public int saveRoleMenu(String sources){
		// sources must look like "app1;app2&roleid". Without "&", index 1 throws
		// ArrayIndexOutOfBoundsException, which is not caught here. The return value is the number
		// of statements in the batch.
		String roleid = sources.split("&")[1];
		String source = sources.split("&")[0];
		String sour[] = source.split(";");
		String sql = "insert into ldap_rolemenu(roleid,app_id,type_) values(?,?,1)";
		// The anonymous setter captures the effectively final roleid and sour, and runs one insert
		// per app id.
		BatchPreparedStatementSetter set = new BatchPreparedStatementSetter(){
			public int getBatchSize() {
				return sour.length;
			}
			public void setValues(PreparedStatement ps,int i) throws SQLException{
				ps.setString(1, roleid);
				ps.setString(2, sour[i]);
			}
		};
		
		return db.batchUpdate(sql, set).length;
	}
	
	/**
	 * 批量删除角色关联
	 * @param sources
	 * @return
	 */
	public int deleteRoleMenu(String sources){
		String roleid = sources.split("&")[1];
		String source = sources.split("&")[0];
		String sour[] = source.split(";");
		// Uses the same "apps&roleid" format as saveRoleMenu, with one delete per app id.
		String sql = "delete ldap_rolemenu where roleid=? and app_id=?";
		BatchPreparedStatementSetter set = new BatchPreparedStatementSetter(){
			public int getBatchSize() {
				return sour.length;
			}
			public void setValues(PreparedStatement ps,int i) throws SQLException{
				ps.setString(1, roleid);
				ps.setString(2, sour[i]);
			}
		};
		return db.batchUpdate(sql, set).length;
	}
	

	/**
	 * 保存更新;
	 * @param sql
	 * @param sources
	 * @return
	 */
	private int updateservice(String sql,String sources){
		String source = "";
		String roleid = "";
		int a = 0;
		// Without "&", both values stay empty strings and the single-row update below binds two
		// empty strings.
		if(sources.contains("&")){
			roleid = sources.split("&")[1];  //0 source 1 roleid
			source = sources.split("&")[0];
		}
		// roleid is reassigned above, so it is not effectively final. This copy lets the anonymous
		// class capture it.
		String role = roleid;
		// "a;b&3" runs a batch of 2 and returns 2, and "a&3" runs one update and returns its row
		// count. In "a;&3" the trailing empty part is dropped, leaving one element, so a single
		// update binds the app id "a;".
		if(source.contains(";")&&(source.split(";")).length>1){
			final String[] sour = source.split(";");
    		BatchPreparedStatementSetter set = new BatchPreparedStatementSetter(){
    			public int getBatchSize() {
    				return sour.length;
    			}
    			public void setValues(PreparedStatement ps,int i) throws SQLException{
    			    String bean = sour[i];
    			    ps.setString(1, role);
    			    ps.setString(2, bean);
    			}
   	         };
   	      int[] batchs = db.batchUpdate(sql, set);
   	      a = batchs.length;
   	
		} else {
			a = db.update(sql, new Object[]{roleid,source});
		}
		return a;
	}
	 
	  /**
	   * 读取树数据
	   * @param path
	   * @return
	   * @throws Exception
	   */
	  public String getxml(String path,List<String> menu) throws Exception{
		try {
			File file = new File(path);
			if(file.exists()){
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// The parser neither fetches external general or parameter entities nor loads
				// external DTDs, and it does not expand entity references.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				Document doc = factory.newDocumentBuilder().parse(path);
				if(doc.hasChildNodes()){
					// The document's first child is taken as the root, and each of its children is
					// walked. Every path returns "0", including a missing file or a parse failure.
					Node root = doc.getChildNodes().item(0);
					NodeList childList = root.getChildNodes();
					for(int i=0;i<childList.getLength();i++){
						Node node = childList.item(i);
						getNodes(node,menu);
					}
					return "0";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "0";
	  }
	  
	  /**
	   * 获得节点。 树的尽头。
	   * @param node
	   */
	  public void getNodes(Node node,List<String> menu) {
		NodeList n = node.getChildNodes();
		int flag = 0;
		// Element children are searched first, and flag records whether any exist.
		for(int j=0;j<n.getLength();j++){
			if(n.item(j).getNodeType()==Node.ELEMENT_NODE){
				flag = 1;
				getNodes(n.item(j),menu);
			}
		}
		// Only a node with no element children and an action attribute counts, and its text
		// attribute is added unless that app is already linked.
		if(flag==0&&node.getAttributes()!=null&&node.getAttributes().getNamedItem("action")!=null){
			 String text = node.getAttributes().getNamedItem("text").getNodeValue();
			 if(!menu.contains(text)){
				 menulist.add(text);
			 }
		}
	  }
	  
	  /**
	   * 产生树结构
	   * @param path
	   */
	  public void loadXml(String path){
		  try {
			File file = new File(path);
			if(file.exists()){
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				Document doc = factory.newDocumentBuilder().parse(path);
				if(doc.hasChildNodes()){
					// priNode stays null if the file is missing or cannot be parsed.
					priNode = doc.getChildNodes().item(0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	  }

	public Node getPriNode() {
		return priNode;
	}

	/**
	 * 查找所有的父节点
	 * @param node
	 * @param nodeText
	 */
	 public void searchNode(Node node , String nodeText) { 
		   // The search is depth-first. A child without a text attribute, such as a text node, is
		   // skipped along with its whole subtree.
		   NodeList nodelist = node.getChildNodes();
		   for(int i = 0 ; i < nodelist.getLength() ; i++){ 
		    Node child = nodelist.item(i); 
		    if(child.getAttributes() != null && child.getAttributes().getNamedItem("text")!= null){//文本节点没有属性集，需先检测
			     String text = child.getAttributes().getNamedItem("text").getNodeValue(); 
			      if(text.equals(nodeText)){ 
			       getParentNode(child); 
			       // break ends only this level's loop, so callers above keep scanning their
			       // siblings and a later match appends more ancestors.
			       break; 
			      } else { 
			       searchNode(child , nodeText); 
			      } 
		     }  
		   } 
	 } 
	 

	 /**
	  * 获得起子节点所有的父节点，找到结束
	  * @param node
	  */
	 public  void getParentNode(Node node){
		 if(node!=null && node.getParentNode()!=null){
			 // Climbs while each parent has a text attribute, adding the nearest parent first. For
			 // example, a match under B under A gives [B, A].
			 if(node.getParentNode().getAttributes().getNamedItem("text")!=null){
				 String parttext = node.getParentNode().getAttributes().getNamedItem("text").getNodeValue();
				 parlist.add(parttext);
				 getParentNode(node.getParentNode());
			 }
		 }
	 }

	public List<String> getParlist() {
		return parlist;
	}
	
}
