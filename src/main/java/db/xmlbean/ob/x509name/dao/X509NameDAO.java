/*
 * Keeps a list of X509Name records in step with an XML file through an XMLBeans X509NamesDocument.
 * The constructor parses the file and builds the object list with fillList. Create, modify and
 * delete edit the document in memory, save it, and rebuild the list so lookups see the change.
 * fillList fills two lists together, the X509Name objects and their backing X509NameType elements,
 * index for index. Deleted records are marked nil in the document rather than removed, and every
 * scan skips nil entries.
 */
package db.xmlbean.ob.x509name.dao;

import db.xmlbean.IXMLBeanDAO;
import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanDAO;
import db.xmlbean.ob.x509name.model.X509Name;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.example.ldappki.X509NameType;
import org.example.ldappki.X509NamesDocument;

public class X509NameDAO extends XMLBeanDAO implements IXMLBeanDAO {

	//--- Start DAO 泛类属性 ---
	private X509NamesDocument doc;
	//--- End DAO 泛类属性 ---
	
	private List<X509NameType> typelist = null;
	
	/**
	 * A missing file, or one that fails to parse, leaves an empty new document and fileExist
	 * false; Xcreate later reads that flag to decide whether to add the root X509Names element.
	 */
	public X509NameDAO(){
		try {
			if (getXmlFile().exists()) {
				setDoc(X509NamesDocument.Factory.parse(getXmlFile()));
				setList(fillList());
			} else {
				setDoc(X509NamesDocument.Factory.newInstance());
				this.setFileExist(false);
			}
		} catch (Exception e) {
			setDoc(X509NamesDocument.Factory.newInstance());//文件无法解析时按文件不存在处理
			setFileExist(false);
			e.printStackTrace();
		}
	}
	
	@Override
	public List<IXMLBeanObject> fillList(){
		List<IXMLBeanObject> list = new ArrayList<IXMLBeanObject>();
		List<X509NameType> typelist = new ArrayList<X509NameType>();
		try{
			//加载XMLBean对象
			setDoc(X509NamesDocument.Factory.parse(getXmlFile()));
			//赋值
			X509NameType[] objArray = getDoc().getX509Names().getX509NameArray();
			if(objArray != null){
				int objArray_length = getDoc().getX509Names().sizeOfX509NameArray();
				for(int i = 0 ; i < objArray_length ; i ++){//循环添值
					X509NameType type = objArray[i];
					// Nil entries are records that Xdelete has marked, so they are left out of
					// both lists, which keeps list and typelist aligned.
					if (!type.isNil()) {
						X509Name obj = new X509Name();
						obj.setRowId(type.getRowId());
						//赋值
						obj.setC(type.getC());
						obj.setST(type.getST());
						obj.setL(type.getL());
						obj.setO(type.getO());
						obj.setOU(type.getOU());
						obj.setCN(type.getCN());
						//加入临时表
						typelist.add(type);
						//加入对象表
						list.add(obj);
					}
				}
			}
			
			// Both lists are built in the same loop, so index i in each names the same record; the
			// debug dump below relies on that.
			setTypelist(typelist);
			if(fillList){
				//打印 Typelist 和 list 对象关系
				String print = "";
				for(int i = 0 ; i < list.size() ; i ++){
					print += "[Typelist.add(" + typelist.get(i).getRowId() + ")]  [list.add(" + list.get(i).getRowId() + ")]\n";
				}
				System.out.println(print);
			}
		}catch(IOException e){
			// On a read or parse failure, a test record is written and the load is retried. The
			// retried result replaces the empty list only if that write succeeded.
			if(this.createTestValue() != null)//读取失败时写入测试记录后重新加载
				list = this.fillList();
			System.out.println("UserBaseInfoDAO.fillList() failed\n");
			e.printStackTrace();
		}catch (XmlException e) {
			if(this.createTestValue() != null)//读取失败时写入测试记录后重新加载
				list = this.fillList();
			System.out.println("UserBaseInfoDAO.fillList() failed\n");
			e.printStackTrace();
		}
		return list; 
	}
	
	@Override
	public boolean Xcreate(IXMLBeanObject obj){
		if(this.LogPrint){
			String print = "";
			for(int i = 0 ; i < obj.getPropertyList().size() ; i++){
				print += "["+obj.getPropertyList().get(i)+"]:"+obj.getValue(i)+"\n";
			}
			System.out.println(this.getClassName() + " create object\n" + print);
		}
		boolean result = false;
		// An existing row id in the cached list turns the create into a modify, so a duplicate id
		// updates the record instead of adding a second one.
		if(this.getX509NameById(obj.getRowId()) != null){
			result = this.Xmodify(obj);
		}else{
			X509NameType objType;
			// With no file yet, the document has no X509Names root, so it is added before the
			// first child.
			if (isFileExist()) {
				objType = getDoc().getX509Names().addNewX509Name();
			}else{
				objType = this.getDoc().addNewX509Names().addNewX509Name();
			}
			objType.setRowId(obj.getRowId());//只有主键的 RowId 需要特别处理
			// Property indices 0 to 5 of the object are written to C, ST, L, O, OU and CN in that
			// order; Xmodify and createTestValue use the same mapping.
			objType.setC(obj.getValue(0));
			objType.setST(obj.getValue(1));
			objType.setL(obj.getValue(2));
			objType.setO(obj.getValue(3));
			objType.setOU(obj.getValue(4));
			objType.setCN(obj.getValue(5));
			try {
				this.getDoc().save(this.getXmlFile());
				this.setFileExist(true);
				// Rebuilding the list after saving lets getX509NameById find the new record.
				this.setList(this.fillList());
				result = true;
			} catch (IOException e) {
				System.out.println("X509NameDAO.Xcreate() failed\n");
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	public boolean Xdelete(IXMLBeanObject obj){
		if(this.LogPrint){
			String print = "";
			for(int i = 0 ; i < obj.getPropertyList().size() ; i++){
				print += "[" + obj.getPropertyList().get(i) + "]:" + obj.getValue(i) + "\n";
			}
			System.out.println(this.getClassName() + " delete object\n" + print);
		}

		boolean result = false;
		//删除对象
		
		if(this.getDoc().getX509Names() == null) return result;
		// Only the first non-nil element with a matching row id is marked nil. The file is saved
		// even when nothing matched, so an unknown id still returns true once the save succeeds.
		X509NameType[] x509NameArray = this.getDoc().getX509Names().getX509NameArray();
		if(x509NameArray != null){
			int x509NameArray_length = this.getDoc().getX509Names().sizeOfX509NameArray();
			for(int i = 0 ; i < x509NameArray_length ; i ++){
				X509NameType objType = x509NameArray[i];
				if (!objType.isNil()) {
					if(objType.getRowId().equals(obj.getRowId())){
						objType.setNil();
						break;
					}
				}
			}
			try {
				this.getDoc().save(this.getXmlFile());
				this.setList(this.fillList());
				result = true;
			} catch (IOException e) {
				System.out.println("X509NameDAO.Xdelete() failed\n");
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	@Override
	public boolean Xmodify(IXMLBeanObject obj){
		if(this.LogPrint){
			String print = "";
			for(int i = 0 ; i < obj.getPropertyList().size() ; i++){
				print += "[" + obj.getPropertyList().get(i) + "]:" + obj.getValue(i) + "\n";
			}
			System.out.println(this.getClassName() + " modify object\n" + print);
		}
		boolean result = false;
		//更新对象
		if(this.getDoc().getX509Names() == null) return result;
		X509NameType[] x509NameArray = this.getDoc().getX509Names().getX509NameArray();
		if(x509NameArray != null){
			int x509NameArray_length = this.getDoc().getX509Names().sizeOfX509NameArray();
				for(int i = 0 ; i < x509NameArray_length ; i ++){
					X509NameType objType = x509NameArray[i];
					if (!objType.isNil()) {
						// Records are matched on row id, so this method cannot change a row id;
						// the assignment below writes back the same value.
						if(objType.getRowId().equals(obj.getRowId())){
							
							objType.setRowId(obj.getRowId());//只有主键的 RowId 需要特别处理
							objType.setC(obj.getValue(0));
							objType.setST(obj.getValue(1));
							objType.setL(obj.getValue(2));
							objType.setO(obj.getValue(3));
							objType.setOU(obj.getValue(4));
							objType.setCN(obj.getValue(5));
							break;
						}
					}
				}
			try {
				this.getDoc().save(this.getXmlFile());
				result = true;
				// The saved file is parsed back into the document before the list is rebuilt.
				// Because result is already true here, an XmlException from the reparse still
				// returns true.
				this.setDoc(X509NamesDocument.Factory.parse(getXmlFile()));
				this.setList(this.fillList());
			} catch (IOException e) {
				System.out.println("X509NameDAO.Xmodify() failed\n");
				e.printStackTrace();
			} catch (XmlException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * Linear search of the cached object list by row id; returns the first match, or null when the
	 * list is unset or holds no match.
	 */
	public X509Name getX509NameById(String rowid){
		//根据Rowid返回对象
		if(this.getList() != null){
			for(int i = 0 ; i < this.getList().size() ; i ++){
				X509Name obj = (X509Name) this.getList().get(i);
				if(obj.getRowId().equals(rowid)){
					return obj;
				}
			}
			
		}
		return null;
	}
	
	
	
	/**
	 * Same search over the backing XML elements, giving direct access to the element that fillList
	 * paired with a record.
	 */
	public X509NameType getX509NameTypeById(String rowid){
		//根据Rowid返回对象
		if(this.getTypelist() != null){
			for(int i = 0 ; i < this.getTypelist().size() ; i ++){
				X509NameType obj = this.getTypelist().get(i);
				if(obj.getRowId().equals(rowid)){
					return obj;
				}
			}
			
		}
		return null;
	}
	
	
	
	@Override
	public IXMLBeanObject createTestValue() {
		// Builds a record whose row id and every property are "test", appends it to the document
		// (creating the X509Names root if absent) and saves it. It returns null when the save
		// fails, which fillList reads as no retry.
		IXMLBeanObject obj = new X509Name();
		obj.setRowId("test");
		
		for(int i = 0 ; i < obj.getPropertyList().size() ; i++){
			obj.setValue(i, "test");
		}
		//添加XMLBean
		X509NameType objType = (this.getDoc().getX509Names() == null ? this.getDoc().addNewX509Names() : this.getDoc().getX509Names()).addNewX509Name();
		objType.setRowId(obj.getRowId());
		objType.setC(obj.getValue(0));
		objType.setST(obj.getValue(1));
		objType.setL(obj.getValue(2));
		objType.setO(obj.getValue(3));
		objType.setOU(obj.getValue(4));
		objType.setCN(obj.getValue(5));
		try {
			this.getDoc().save(this.getXmlFile());
			this.setFileExist(true);
		} catch (IOException e) {
			System.out.println("CertArgsDAO.XcreateTestValue() failed\n");
			e.printStackTrace();
			return null;
		}
		return obj;
	}



	public X509NamesDocument getDoc() {
		return doc;
	}



	public void setDoc(X509NamesDocument doc) {
		this.doc = doc;
	}

	public List<X509NameType> getTypelist() {
		return typelist;
	}

	public void setTypelist(List<X509NameType> typelist) {
		this.typelist = typelist;
	}
	
}
