/*
 * Keeps the pki-applys XML document in memory and mirrors each non-nil pki-apply element into two
 * parallel lists: UserBaseInfo objects in the inherited list, and the matching XMLBeans elements
 * in typelist. Every write edits the document, saves it to the XML file and calls fillList, which
 * parses the file again and rebuilds both lists, so lookups see the saved state. Xcreate keeps at
 * most one record with state false per user: it updates that record instead of adding another, and
 * XmodifyApplyed sets it to true. Deleted records stay in the file as xsi:nil elements and are
 * skipped when the lists are built.
 */
package db.xmlbean.ob.userbaseinfo.dao;

import db.xmlbean.IXMLBeanDAO;
import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanDAO;
import db.xmlbean.ob.certargs.model.CertArgs;
import db.xmlbean.ob.userbaseinfo.model.UserBaseInfo;
import db.xmlbean.ob.x509name.model.X509Name;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.example.ldappki.CertInfoType;
import org.example.ldappki.CertargsType;
import org.example.ldappki.PkiApplysDocument;
import org.example.ldappki.UserBaseInfoType;
import org.example.ldappki.X509NameType;

/**
 * UserBaseInfo DAO，所有对xml实例中userbaseinfo节点的操作均可在这里实现
 */
public class UserBaseInfoDAO extends XMLBeanDAO implements IXMLBeanDAO {

	/* list for xmlbeans of XML file */
	private PkiApplysDocument doc;
	/**
	 * Holds the XMLBeans element for the entry at the same index of the inherited list; fillList
	 * replaces it, and it stays null until fillList first runs.
	 */
	private List<UserBaseInfoType> typelist = null;
	/**
	 * Scratch value for getMaxId, which resets it to "0" on each call, so it does not carry a
	 * maximum from one call to the next.
	 */
	private String MaxrowId; // 数据库表中最大的rowid
	

	/**
	 * constructor
	 */
	public UserBaseInfoDAO() {
		try {
			// A missing file leaves fileExist false, which later tells Xcreate to create the
			// pki-applys root before adding a record.
			if (getXmlFile().exists()) {
				setDoc(PkiApplysDocument.Factory.parse(getXmlFile()));
				setList(fillList());
			} else {
				setDoc(PkiApplysDocument.Factory.newInstance());
				setFileExist(false);
			}
		} catch (Exception e) {
			setDoc(PkiApplysDocument.Factory.newInstance());//文件无法解析时按文件不存在处理
			setFileExist(false);
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean Xcreate(IXMLBeanObject obj) {
		if (LogPrint) {
			String print = "";
			for (int i = 0; i < obj.getPropertyList().size(); i++) {
				print = print + "[" + obj.getPropertyList().get(i) + "]:"
						+ obj.getValue(i) + "\n";
			}
			System.out.println(getClassName() + " create object" + "\n" + print);
		}

		boolean result = false;

		// 证书申请信息唯一性验证
		if(getApplyingUserBaseInfo(obj.getValue(0)) != null){
			// The existing applying record for this user id is overwritten in place, so the user
			// does not get a second record with state false.
			result = Xmodify(obj);
			return result;
		}
		
		try {

			// 创建XMLBeans对象存放临时数据
			UserBaseInfoType userbaseinfotype;

			// 加入判断:若为初次创建，执行addNewPkiApply()创建<pki-applys>和<pki-apply>，其后
			// 只执行addNewPkiApply()不再创建<pki-applys>
			if (isFileExist() == true) {
				userbaseinfotype = getDoc().getPkiApplys().addNewPkiApply();
			} else {
				userbaseinfotype = getDoc().addNewPkiApplys().addNewPkiApply();
			}

			// The new row id is one more than the largest all-digit row id in the list; for
			// example, row ids "3", "7" and "test" give a maximum of 7 and a new id of "8", and an
			// empty list gives "1".
			userbaseinfotype.setRowId(String.valueOf(Integer.parseInt(getMaxId()) + 1));
			userbaseinfotype.setUserId(obj.getValue(0));
			userbaseinfotype.setUserName(obj.getValue(1));
			userbaseinfotype.setCredential(obj.getValue(2));
			userbaseinfotype.setEmail(obj.getValue(3));
			userbaseinfotype.setState(false);

			CertInfoType certinfotype = userbaseinfotype.addNewCertInfo();
			X509NameType x509nametype = certinfotype.addNewX509Name();
			// Property object 4 supplies the X509 name: its row id, then values 0 to 5 as C, ST,
			// L, O, OU and CN in that order.
			x509nametype.setRowId(obj.getPropertyObject(4).getRowId());
			x509nametype.setC(obj.getPropertyObject(4).getValue(0));
			x509nametype.setST(obj.getPropertyObject(4).getValue(1));
			x509nametype.setL(obj.getPropertyObject(4).getValue(2));
			x509nametype.setO(obj.getPropertyObject(4).getValue(3));
			x509nametype.setOU(obj.getPropertyObject(4).getValue(4));
			x509nametype.setCN(obj.getPropertyObject(4).getValue(5));

			CertargsType certargstype = certinfotype.addNewCertargs();
			// Property object 5 supplies the cert args: value 0 is the private key password and
			// value 1 is the use time.
			certargstype.setRowId(obj.getPropertyObject(5).getRowId());
			certargstype.setPrivateKeyPwd(obj.getPropertyObject(5).getValue(0));
			certargstype.setUseTime(obj.getPropertyObject(5).getValue(1));
			
			// Saving must come before fillList, because fillList reads the file from disk rather
			// than the in-memory document.
			getDoc().save(getXmlFile());
			setFileExist(true);
			setList(fillList());
			// getMaxId now sees the record just added, so this stores one more than the id just
			// assigned, until the next getMaxId call resets it.
			setMaxrowId(String.valueOf(Integer.parseInt(getMaxId()) + 1));
			result = true;

		} 
		catch (IOException e) {
			// On a write failure a placeholder record is written through createTestValue; only if
			// that save succeeds does the method reload the list and try the create again.
			if (createTestValue() != null) {
				setList(fillList());
				result = Xcreate(obj);
			}
			System.out.println("UserBaseInfoDAO.Xcreate() failed\n");
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public boolean Xdelete(IXMLBeanObject obj) {
		if (LogPrint) {
			String print = "";
			for (int i = 0; (obj.getPropertyObject(i) != null)
					&& (i < obj.getPropertyList().size()); i++) {
				print = print + "[" + obj.getPropertyList().get(i) + "]:"
						+ obj.getValue(i) + "\n";
			}
			System.out.println(getClassName() + " delete object" + "\n" + print);
		}

		boolean result = false;

		try {

			// 遍历array,找到指定id的记录
			if (getDoc().getPkiApplys() == null) return result;
			UserBaseInfoType[] userbaseinfotypes = getDoc().getPkiApplys().getPkiApplyArray();
			if (userbaseinfotypes != null) {
				int count = getDoc().getPkiApplys().sizeOfPkiApplyArray();
				for (int i = 0; i < count; i++) {
					UserBaseInfoType ubit = userbaseinfotypes[i];
					// Nil elements are earlier deletions and are passed over before their user id
					// is read.
					if (ubit.isNil() != true) {
						// Only the first record that matches the user id in value 0 and has state
						// false is deleted; records of the same user with state true are left
						// alone.
						if ((ubit.getUserId().equals(obj.getValue(0)))
								&& (ubit.getState() == false)) {
							// 若找到指定记录，将元素置为xsi:nil
							ubit.setNil();
							result = true;
							break;
						}
					}
				}
			}

			// 执行save将文档更新
			getDoc().save(getXmlFile());
			// The file is saved and the list reloaded even when no record matched; in that case
			// the result stays false.
			setList(fillList());

		} catch (IOException e) {
			System.out.println("UserBaseInfoDAO.Xdelete() failed\n");
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public boolean Xmodify(IXMLBeanObject obj) {
		if (LogPrint) {
			String print = "";
			for (int i = 0; i < obj.getPropertyList().size(); i++) {
				print = print + "[" + obj.getPropertyList().get(i) + "]:"
						+ obj.getValue(i) + "\n";
			}
			System.out.println(getClassName() + " modify object" + "\n" + print);
		}

		boolean result = false;

		try {

			// 遍历array,找到指定id的记录
			if (getDoc().getPkiApplys() == null) return result;
			UserBaseInfoType[] userbaseinfotypes = getDoc().getPkiApplys().getPkiApplyArray();
			if (userbaseinfotypes != null) {
				int count = getDoc().getPkiApplys().sizeOfPkiApplyArray();
				for (int i = 0; i < count; i++) {
					UserBaseInfoType ubit = userbaseinfotypes[i];
					if (ubit.isNil() != true) {
						// Uses the same match rule as Xdelete: the user id equals value 0 and the
						// state is false. The first match is overwritten and the loop ends.
						if ((ubit.getUserId().equals(obj.getValue(0)))
								&& (ubit.getState() == false)) {
							// 若找到指定记录，更新此记录数据
							ubit.setRowId(ubit.getRowId());
							// The row id is kept and the state stays false, so the record remains
							// the user's applying one.
							ubit.setUserId(obj.getValue(0));
							ubit.setUserName(obj.getValue(1));
							ubit.setCredential(obj.getValue(2));
							ubit.setEmail(obj.getValue(3));
							ubit.setState(false);
							
							// Relies on the record already having cert-info with x509-name and
							// certargs children, as records made by Xcreate and createTestValue
							// have.
							X509NameType x509nametype = ubit.getCertInfo().getX509Name();
							x509nametype.setRowId(obj.getPropertyObject(4).getRowId());
							x509nametype.setC(obj.getPropertyObject(4).getValue(0));
							x509nametype.setST(obj.getPropertyObject(4).getValue(1));
							x509nametype.setL(obj.getPropertyObject(4).getValue(2));
							x509nametype.setO(obj.getPropertyObject(4).getValue(3));
							x509nametype.setOU(obj.getPropertyObject(4).getValue(4));
							x509nametype.setCN(obj.getPropertyObject(4).getValue(5));

							CertargsType certargstype = ubit.getCertInfo().getCertargs();
							certargstype.setRowId(obj.getPropertyObject(5).getRowId());
							certargstype.setPrivateKeyPwd(obj.getPropertyObject(5).getValue(0));
							certargstype.setUseTime(obj.getPropertyObject(5).getValue(1));
							
							// 执行save将文档更新
							getDoc().save(getXmlFile());
							// Unlike Xdelete, this method writes the file only when a record
							// matched.
							setList(fillList());
							result = true;
							break;
						}
					}
				}
			}

		} catch (IOException e) {
			System.out.println("UserBaseInfoDAO.Xmodify() failed\n");
			e.printStackTrace();
		}

		return result;
	}

	
	/**
	 * 修改申请中记录并将其标记为已申请
	 */
	public boolean XmodifyApplyed(IXMLBeanObject obj) {
		boolean result = false;

		try {

			// 遍历array,找到指定id的记录
			if (getDoc().getPkiApplys() == null) return result;
			UserBaseInfoType[] userbaseinfotypes = getDoc().getPkiApplys().getPkiApplyArray();
			if (userbaseinfotypes != null) {
				int count = getDoc().getPkiApplys().sizeOfPkiApplyArray();
				for (int i = 0; i < count; i++) {
					UserBaseInfoType ubit = userbaseinfotypes[i];
					if (ubit.isNil() != true) {
						// Matches by row id instead of user id, so the caller's getRowId must name
						// the stored record, and only a record still in state false is changed.
						if ((ubit.getRowId().equals(obj.getRowId()))
								&& (ubit.getState() == false)) {
							// 若找到指定记录，更新此记录数据
							ubit.setRowId(obj.getRowId());
							ubit.setUserId(obj.getValue(0));
							ubit.setUserName(obj.getValue(1));
							ubit.setCredential(obj.getValue(2));
							ubit.setEmail(obj.getValue(3));
							// Setting the state to true marks the request as applied;
							// getApplyingUserBaseInfo then skips it, so the next Xcreate for this
							// user appends a new record.
							ubit.setState(true);
							
							X509NameType x509nametype = ubit.getCertInfo().getX509Name();
							x509nametype.setRowId(obj.getPropertyObject(4).getRowId());
							x509nametype.setC(obj.getPropertyObject(4).getValue(0));
							x509nametype.setST(obj.getPropertyObject(4).getValue(1));
							x509nametype.setL(obj.getPropertyObject(4).getValue(2));
							x509nametype.setO(obj.getPropertyObject(4).getValue(3));
							x509nametype.setOU(obj.getPropertyObject(4).getValue(4));
							x509nametype.setCN(obj.getPropertyObject(4).getValue(5));

							CertargsType certargstype = ubit.getCertInfo().getCertargs();
							certargstype.setRowId(obj.getPropertyObject(5).getRowId());
							certargstype.setPrivateKeyPwd(obj.getPropertyObject(5).getValue(0));
							certargstype.setUseTime(obj.getPropertyObject(5).getValue(1));
							
							// 执行save将文档更新
							getDoc().save(getXmlFile());
							setList(fillList());
							result = true;
							break;
						}
					}
				}
			}

		} catch (IOException e) {
			System.out.println("UserBaseInfoDAO.Xmodify() failed\n");
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public List<IXMLBeanObject> fillList() {

		List<IXMLBeanObject> list = new ArrayList<IXMLBeanObject>();
		// Local list built alongside the result and stored through setTypelist; index i in both
		// lists refers to the same element.
		List<UserBaseInfoType> typelist = new ArrayList();

		// The in-memory document is replaced by a fresh parse of the file, so any edits to it that
		// were not saved are dropped here.
		try {

			// 通过XMLBeans提供的类将XML文档映射为类
			// 解析XML文档，获取所有記錄
			setDoc(PkiApplysDocument.Factory.parse(getXmlFile()));

			// 將数據中所有記錄读出并存入list中
			UserBaseInfoType[] userbaseinfos = getDoc().getPkiApplys().getPkiApplyArray();
			if (userbaseinfos != null) {
				int infoCount = getDoc().getPkiApplys().sizeOfPkiApplyArray();
				for (int i = 0; i < infoCount; i++) {
					
					UserBaseInfoType userbaseinfotype = userbaseinfos[i];
					
					// 读出可用記錄（非xsi:nil记录）
					if (userbaseinfotype.isNil() != true){

						// 读取指定对象
						UserBaseInfo obj = new UserBaseInfo();
						// Because nil elements are skipped, list positions stop matching positions
						// in the document's pki-apply array once any record has been deleted.
						obj.setRowId(userbaseinfotype.getRowId());
						obj.setUserid(userbaseinfotype.getUserId());
						obj.setUsername(userbaseinfotype.getUserName());
						obj.setCredential(userbaseinfotype.getCredential());
						obj.setEmail(userbaseinfotype.getEmail());
						obj.setX509name(new X509Name(userbaseinfotype.getCertInfo().getX509Name()));					
						obj.setCertargs(new CertArgs(userbaseinfotype.getCertInfo().getCertargs()));
						obj.setState(userbaseinfotype.getState());
						
						list.add(obj);
						typelist.add(userbaseinfotype);
					}
				}
			}
			
			setTypelist(typelist);
			// debuglist
			if(fillList == true){
				// The debug output pairs each typelist row id with the list row id at the same
				// index, showing that the two lists line up.
				String print = "";
				for(int i=0;i<list.size();i++){
					print = print + "[Typelist.add( "+ i + " , " + typelist.get(i).getRowId()+")]" + "  " +
							"[list.add( "+ i + " , " +list.get(i).getRowId()+")]" + "\n";
				}
				System.out.println(print);

			}
			
		} catch (IOException e) {
			// On a read or parse failure a placeholder record is written; if that save succeeds,
			// the list is built again from the rewritten file, and otherwise the list built so far
			// is returned.
			if (createTestValue() != null)
				list = fillList();
			System.out.println("UserBaseInfoDAO.fillList() failed\n");
			e.printStackTrace();
		} catch (XmlException e) {
			if (createTestValue() != null)
				list = fillList();
			System.out.println("UserBaseInfoDAO.fillList() failed\n");
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据userid获取指定记录
	 * @param uid 用户id
	 */
	public List<UserBaseInfo> getUserBaseInfoById(String uid) {
		List<UserBaseInfo> list = new ArrayList<UserBaseInfo>();

		if (getList() != null) {

			// 遍历list
			int listSize = getList().size();
			UserBaseInfo obj;
			for (int i = 0; i < listSize; i++) {
				obj = (UserBaseInfo) getList().get(i);
				// Returns every record of the user, both applying (state false) and applied (state
				// true), in file order; a null list or no match gives an empty list.
				if (obj.getUserid().equals(uid)) {
					list.add(obj);
				}
			}

		} else {
			return list;
		}

		return list;
	}
	
	
	/**
	 * 根据userid获取申请中记录
	 * @param uid 用户id
	 */
	public UserBaseInfo getApplyingUserBaseInfo(String uid) {

		if (getList() != null) {

			// 遍历list
			int listSize = getList().size();
			UserBaseInfo obj;
			for (int i = 0; i < listSize; i++) {
				obj = (UserBaseInfo) getList().get(i);
				// Returns the first record of this user with state false; Xcreate uses a non-null
				// result to update rather than append.
				if (obj.getUserid().equals(uid) && !obj.isState()) {
					return obj;
				}
			}

		} else {
			return null;
		}

		return null;
	}
	
	

	
	/**
	 * 根据rowid获取指定记录
	 * @param rowId 唯一id
	 */
	public UserBaseInfoType getUserBaseInfoTypeByRowId (String rowId){
		
		if (getTypelist() != null) {

			// 遍历list
			int typelistSize = getTypelist().size();
			UserBaseInfoType obj;
			for (int i = 0; i < typelistSize; i++) {
				obj = getTypelist().get(i);
				// Searches typelist, so the result is the XMLBeans element from the document as
				// fillList last parsed it, or null if nothing matches or fillList has not run.
				if (obj.getRowId().equals(rowId)) {
					return obj;
				}
			}

		} else {
			return null;
		}

		return null;
	}

	@Override
	public IXMLBeanObject createTestValue() {
		
		// 创建对象
		IXMLBeanObject obj = new UserBaseInfo();
		
		// 初始化对象
		obj.setRowId("test");
		// The row id "test" has no digits, so getMaxId never counts this placeholder when
		// numbering new records.
		for(int i=0; i<obj.getPropertyList().size(); i++){
			obj.setValue(i, "test");		
		}
		for(int i=0; i<obj.getPropertyObject(4).getPropertyList().size(); i++){
			obj.getPropertyObject(4).setValue(i, "test");		
		}
		for(int i=0; i<obj.getPropertyObject(5).getPropertyList().size(); i++){
			obj.getPropertyObject(5).setValue(i, "test");		
		}
		
		// 创条记录
		UserBaseInfoType userbaseinfotype = (getDoc().getPkiApplys() == null ? getDoc().addNewPkiApplys() : getDoc().getPkiApplys()).addNewPkiApply();
		userbaseinfotype.setRowId(obj.getRowId());
		userbaseinfotype.setUserId(obj.getValue(0));
		userbaseinfotype.setUserName(obj.getValue(1));
		userbaseinfotype.setCredential(obj.getValue(2));
		userbaseinfotype.setEmail(obj.getValue(3));
		
		CertInfoType certinfotype = userbaseinfotype.addNewCertInfo();
		X509NameType x509nametype = certinfotype.addNewX509Name();
		x509nametype.setRowId(obj.getPropertyObject(4).getRowId());
		x509nametype.setC(obj.getPropertyObject(4).getValue(0));
		x509nametype.setST(obj.getPropertyObject(4).getValue(1));
		x509nametype.setL(obj.getPropertyObject(4).getValue(2));
		x509nametype.setO(obj.getPropertyObject(4).getValue(3));
		x509nametype.setOU(obj.getPropertyObject(4).getValue(4));
		x509nametype.setCN(obj.getPropertyObject(4).getValue(5));
		
		CertargsType certargstype = certinfotype.addNewCertargs();
		certargstype.setRowId(obj.getPropertyObject(5).getRowId());
		certargstype.setPrivateKeyPwd(obj.getPropertyObject(5).getValue(0));
		certargstype.setUseTime(obj.getPropertyObject(5).getValue(1));
		
		try {
			// On a failed save, null is returned, and Xcreate and fillList then stop instead of
			// retrying.
			getDoc().save(getXmlFile());
			setFileExist(true);
		} catch (IOException e) {
			System.out.println("UserBaseInfoDAO.XcreateTestValue() failed\n");
			e.printStackTrace();
			return null;
		}
		
		return obj;
	}
	
	/**
	 * 获取数据库中最大rowid
	 */
	public String getMaxId() {
		
		// Reset on every call, so an empty list yields "0".
		setMaxrowId("0");
		
		// 遍历list
		if (getList() != null) {		
			int listSize = getList().size();
			IXMLBeanObject obj = null;
			for (int i = 0; i < listSize; i++) {
				obj = getList().get(i);
				String thisrowId = obj.getRowId();
				// Only all-digit row ids count, and they are compared as integers, so "10" beats
				// "9"; a digit string beyond the int range makes Integer.parseInt throw
				// NumberFormatException.
				if (thisrowId.matches("[0-9]+") && Integer.parseInt(getMaxrowId()) < Integer.parseInt(thisrowId)) {
					setMaxrowId(thisrowId);
				}
			}
		}else{
			return "0";
		}
		return getMaxrowId();
	}
	
	
	/* getters && setters */
	private PkiApplysDocument getDoc() {
		return doc;
	}

	private void setDoc(PkiApplysDocument doc) {
		this.doc = doc;
	}

	public List<UserBaseInfoType> getTypelist() {
		return typelist;
	}

	public void setTypelist(List<UserBaseInfoType> typelist) {
		this.typelist = typelist;
	}

	private String getMaxrowId() {
		return MaxrowId;
	}

	private void setMaxrowId(String maxrowId) {
		MaxrowId = maxrowId;
	}
}
