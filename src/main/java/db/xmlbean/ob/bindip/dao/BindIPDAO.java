/*
 * Stores per-user bound IP records in an XML file through XMLBeans and keeps two cached views of
 * it: BindIP copies in the inherited list and the raw BindIpType entries in typelist. Every read
 * goes through fillList, which reparses the file, replaces doc and rebuilds both caches. Xcreate,
 * Xdelete and Xmodify edit doc in memory, save it to getXmlFile(), and Xcreate and Xdelete then
 * reread it. Records are keyed by userId plus ip. Deleted entries stay in the file as nil and are
 * skipped on reading. When reading or writing fails, createTestValue writes a test entry and the
 * operation is retried only if that write worked.
 */
package db.xmlbean.ob.bindip.dao;

import db.xmlbean.IXMLBeanDAO;
import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanDAO;
import db.xmlbean.ob.bindip.model.BindIP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.example.ldapbindip.BindIpType;
import org.example.ldapbindip.BindIpsDocument;

public class BindIPDAO extends XMLBeanDAO implements IXMLBeanDAO {

	/**
	 * Every write saves this tree to getXmlFile(); fillList replaces it with a fresh parse, so
	 * references taken before that point at an older tree.
	 */
	private BindIpsDocument doc;

	/**
	 * Rebuilt by fillList in the same order as the BindIP list, skipping nil entries; it stays
	 * null until fillList first runs, and getMaxRowId then returns "0".
	 */
	private List<BindIpType> typelist = null;// 記錄BindIPType 原始內容

	/**
	 * With no file, or with any failure while reading it, the DAO starts from an empty document
	 * with fileExist false, so the first Xcreate must add the BindIps root.
	 */
	public BindIPDAO() {
		try {
			if(getXmlFile().exists()) {
				this.setDoc(BindIpsDocument.Factory.parse(this.getXmlFile()));
				setList(this.fillList());
			} else {
				this.setDoc(BindIpsDocument.Factory.newInstance());
				setFileExist(false);
			}
		} catch (Exception e) {
			this.setDoc(BindIpsDocument.Factory.newInstance());
			setFileExist(false);
			e.printStackTrace();
		}
	}

	public boolean Xcreate(IXMLBeanObject obj) {
		if(LogPrint) {
			String print = "";
			for(int i=0; i<obj.getPropertyList().size(); i++) {
				print += "[" + obj.getPropertyList().get(i) + "]:" + obj.getValue(i) + "\n";
			}
			System.out.println(this.getClassName() + " create object\n" + print);
		}
		boolean result = false;
		// 資料存在
		if(this.getBindIPById(obj.getValue(BindIP.PRO_USERID), obj.getValue(BindIP.PRO_IP)) != null) {
			// The match uses the cached list on userId plus ip, so an existing pair becomes an
			// update and no duplicate row is added.
			result = this.Xmodify(obj);
		}
		// 資料不存在
		else {
			BindIpType bindiptype;
			// A document built without a file has no BindIps root yet, so one is created before
			// the first entry.
			if(isFileExist()) {
				bindiptype = this.getDoc().getBindIps().addNewBindIpType();
			} else {
				bindiptype = this.getDoc().addNewBindIps().addNewBindIpType();
			}
			// This runs after the new entry is appended, so the id is the entry count including it
			// and any nil entries: with three earlier entries the new row gets "4".
			bindiptype.setRowId(this.getMaxRowId());
			bindiptype.setUserId(obj.getValue(BindIP.PRO_USERID));
			bindiptype.setUserName(obj.getValue(BindIP.PRO_USERNAME));
			bindiptype.setIp(obj.getValue(BindIP.PRO_IP));
			bindiptype.setNetMask(obj.getValue(BindIP.PRO_NETMASK));
			bindiptype.setMemo(obj.getValue(BindIP.PRO_MEMO));
			try {
				this.getDoc().save(this.getXmlFile());
				this.setFileExist(true);
				setList(this.fillList());
				result = true;
			} catch (IOException e) {
				// 只在測試資料存檔成功時再試
				this.setFileExist(false);
				this.createTestValue();
				// The retry runs the full Xcreate again, lookup included, on a document that now
				// also holds the test entry.
				result = this.isFileExist() && this.Xcreate(obj);
				System.out.println("BindIPDAO.Xcreate() failed\n");
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean Xdelete(IXMLBeanObject obj) {
		if(LogPrint) {
			String print = "";
			for(int i=0; i<obj.getPropertyList().size(); i++) {
				print += "[" + obj.getPropertyList().get(i) + "]:" + obj.getValue(i) + "\n";
			}
			System.out.println(this.getClassName() + " delete object\n" + print);
		}
		boolean result = false;
		// Returns false without saving when the document has no BindIps root.
		BindIpType[] bindiptypes = getDoc().getBindIps() == null ? null : getDoc().getBindIps().getBindIpTypeArray();
		if(bindiptypes != null) {
			int count = getDoc().getBindIps().sizeOfBindIpTypeArray();
			for(int i=0; i<count; i++) {
				BindIpType bindiptype = bindiptypes[i];
				if(!bindiptype.isNil()) {
					if(bindiptype.getUserId().equals(obj.getValue(BindIP.PRO_USERID)) && bindiptype.getIp().equals(obj.getValue(BindIP.PRO_IP))) {
						// The entry is marked nil instead of being removed, so the array size, and
						// with it later row ids, stays the same. Only the first match is marked.
						bindiptype.setNil();
						break;
					}
				}
			}
			// The file is saved and the cache rebuilt even when nothing matched, so true means the
			// write worked, not that a record was found.
			try {
				getDoc().save(this.getXmlFile());
				setList(this.fillList());
				result = true;
			} catch (IOException e) {
				System.out.println("CertArgsDAO.Xdelete() failed\n");
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean Xmodify(IXMLBeanObject obj) {
		if(LogPrint) {
			String print = "";
			for(int i=0; i<obj.getPropertyList().size(); i++) {
				print += "[" + obj.getPropertyList().get(i) + "]:" + obj.getValue(i) + "\n";
			}
			System.out.println(this.getClassName() + " modify object\n" + print);
		}
		boolean result = false;
		BindIpType[] bindiptypes = getDoc().getBindIps() == null ? null : getDoc().getBindIps().getBindIpTypeArray();
		if(bindiptypes != null) {
			int count = getDoc().getBindIps().sizeOfBindIpTypeArray();
			for(int i=0; i<count; i++) {
				BindIpType bindiptype = bindiptypes[i];
				if(!bindiptype.isNil()) {
					if(bindiptype.getUserId().equals(obj.getValue(BindIP.PRO_USERID)) && bindiptype.getIp().equals(obj.getValue(BindIP.PRO_IP))) {
						// Row id, user id and ip are written back unchanged because they identify
						// the record; only userName, netMask and memo take new values.
						bindiptype.setRowId(bindiptype.getRowId());
						bindiptype.setUserId(bindiptype.getUserId());
						bindiptype.setUserName(obj.getValue(BindIP.PRO_USERNAME));
						bindiptype.setIp(bindiptype.getIp());
						bindiptype.setNetMask(obj.getValue(BindIP.PRO_NETMASK));
						bindiptype.setMemo(obj.getValue(BindIP.PRO_MEMO));
						break;
					}
				}
			}
			// Only the document is saved here; the cached lists keep their earlier values until
			// the next fillList.
			try {
				getDoc().save(this.getXmlFile());
				result = true;
			} catch (IOException e) {
				System.out.println("CertArgsDAO.Xmodify() failed\n");
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Sets the row id and every property to "test", adds them under a newly added BindIps root and
	 * saves. fileExist becomes true only if that save succeeds, and Xcreate and fillList check
	 * this before retrying.
	 */
	public IXMLBeanObject createTestValue() {
		IXMLBeanObject obj = new BindIP();
		obj.setRowId("test");
		for(int i=0; i<obj.getPropertyList().size(); i++) {
			obj.setValue(i, "test");
		}
		BindIpType bindiptype = this.getDoc().addNewBindIps().addNewBindIpType();
		bindiptype.setRowId(obj.getRowId());
		bindiptype.setUserId(obj.getValue(BindIP.PRO_USERID));
		bindiptype.setUserName(obj.getValue(BindIP.PRO_USERNAME));
		bindiptype.setIp(obj.getValue(BindIP.PRO_IP));
		bindiptype.setNetMask(obj.getValue(BindIP.PRO_NETMASK));
		bindiptype.setMemo(obj.getValue(BindIP.PRO_MEMO));
		try {
			this.getDoc().save(this.getXmlFile());
			this.setFileExist(true);
		} catch (IOException e) {
			System.out.println("BindIPDAO.XcreateTestValue() failed\n");
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Reparses the file on each call and replaces doc, then copies the non-nil entries in document
	 * order into the returned BindIP list and the matching typelist. Callers store the result with
	 * setList.
	 */
	public List<IXMLBeanObject> fillList() {
		List<IXMLBeanObject> list = new ArrayList<IXMLBeanObject>();
		List<BindIpType> typelist = new ArrayList<BindIpType>();
		try {
			this.setDoc(BindIpsDocument.Factory.parse(this.getXmlFile()));
			BindIpType[] bindiptypes = getDoc().getBindIps().getBindIpTypeArray();
			if(bindiptypes != null) {
				int count = getDoc().getBindIps().sizeOfBindIpTypeArray();
				for(int i=0; i<count; i++) {
					BindIpType bindiptype = bindiptypes[i];
					if(!bindiptype.isNil()) {
						BindIP obj = new BindIP();
						obj.setRowId(bindiptype.getRowId());
						obj.setUserId(bindiptype.getUserId());
						obj.setUserName(bindiptype.getUserName());
						obj.setIp(bindiptype.getIp());
						obj.setNetMask(bindiptype.getNetMask());
						obj.setMemo(bindiptype.getMemo());
						list.add(obj);
						typelist.add(bindiptype);
					}
				}
			}
		} catch (IOException e) {
			// On a read or parse failure a test entry is written and, if it was saved, the read is
			// retried by recursion and that call's typelist is kept.
			this.setFileExist(false);
			this.createTestValue();
			if(this.isFileExist()) {
				list = this.fillList();
				typelist = this.getTypelist();
			}
			System.out.println("BindIPDAO.fillList() failed\n");
			e.printStackTrace();
		} catch (XmlException e) {
			this.setFileExist(false);
			this.createTestValue();
			if(this.isFileExist()) {
				list = this.fillList();
				typelist = this.getTypelist();
			}
			System.out.println("BindIPDAO.fillList() failed\n");
			e.printStackTrace();
		}
		// Stored so that getMaxRowId and the BindIpType lookups see this read.
		this.setTypelist(typelist);
		return list;
	}

	/**
	 * Exact, case-sensitive match on userId over the cached list; the result is an empty list,
	 * never null, when nothing is cached.
	 */
	public List<BindIP> getBindIPByIdList(String userId) {
		List<BindIP> list = new ArrayList<BindIP>();
		if(this.getList() != null) {
			int size = this.getList().size();
			for(int i=0; i<size; i++) {
				BindIP bindip = (BindIP) this.getList().get(i);
				if(bindip.getUserId().equals(userId)) {
					list.add(bindip);
				}
			}
		} else {
			return list;
		}
		return list;
	}
	
	public List<BindIP> getBindIPByIpList(String ip) {
		List<BindIP> list = new ArrayList<BindIP>();
		if(this.getList() != null) {
			int size = this.getList().size();
			for(int i=0; i<size; i++) {
				BindIP bindip = (BindIP) this.getList().get(i);
				if(bindip.getIp().equals(ip)) {
					list.add(bindip);
				}
			}
		} else {
			return list;
		}
		return list;
	}
	
	/**
	 * Returns the XMLBeans entries themselves, so setters on them act on the document from the
	 * last fillList.
	 */
	public List<BindIpType> getBindIpTypeByIdList(String userId) {
		List<BindIpType> list = new ArrayList<BindIpType>();
		if(this.getTypelist() != null) {
			int size = this.getTypelist().size();
			for(int i=0; i<size; i++) {
				if(this.getTypelist().get(i).getUserId().equals(userId)) {
					list.add(this.getTypelist().get(i));
				}
			}
		} else {
			return list;
		}
		return list;
	}
	
	public List<BindIpType> getBindIpTypeByIpList(String ip) {
		List<BindIpType> list = new ArrayList<BindIpType>();
		if(this.getTypelist() != null) {
			int size = this.getTypelist().size();
			for(int i=0; i<size; i++) {
				if(this.getTypelist().get(i).getIp().equals(ip)) {
					list.add(this.getTypelist().get(i));
				}
			}
		} else {
			return list;
		}
		return list;
	}

	/**
	 * Returns the first entry matching both userId and ip, or null; Xcreate uses this to choose
	 * between adding and updating.
	 */
	public BindIP getBindIPById(String userId, String ip) {
		List<BindIP> list = this.getBindIPByIdList(userId);
		if(list.size() > 0) {
			int size = list.size();
			for(int i=0; i<size; i++) {
				BindIP bindip = list.get(i);
				if(bindip.getIp().equals(ip)) {
					return bindip;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Nil entries are counted too, since deletion only marks them.
	 */
	public String getMaxRowId() {
		if(this.getTypelist() != null) {
			// 已刪除的記錄仍留在文件中(nil), 新記錄已加在最後
			return this.getDoc().getBindIps().sizeOfBindIpTypeArray() + "";
		} else {
			return "0";
		}
	}

	public List<BindIpType> getTypelist() {
		return typelist;
	}

	public void setTypelist(List<BindIpType> typelist) {
		this.typelist = typelist;
	}

	public BindIpsDocument getDoc() {
		return doc;
	}

	public void setDoc(BindIpsDocument doc) {
		this.doc = doc;
	}

}
