/*
 * Keeps refused IP entries in an XMLBeans document stored in the inherited XML file. It also holds
 * two in-memory lists: RefuseIP model objects in the inherited list, and the matching RefuseipType
 * nodes in typelist. The constructor parses the file if it exists. Each successful create or
 * delete saves the document and then calls fillList, which reparses the file and rebuilds both
 * lists so that equal indexes refer to the same entry. Xcreate searches typelist to choose between
 * adding and modifying, so typelist must be filled before a create. Entries that Xdelete marks nil
 * stay in the file but are skipped whenever the lists are built.
 */
package db.xmlbean.ob.refuseip.dao;

import db.xmlbean.IXMLBeanDAO;
import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanDAO;
import db.xmlbean.ob.refuseip.model.RefuseIP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.example.ldaprefuseip.RefuseipType;
import org.example.ldaprefuseip.RefuseipsDocument;

public class RefuseIPDAO extends XMLBeanDAO implements IXMLBeanDAO {
	// 真实体 XMLBean 文档
	private RefuseipsDocument doc;
	// 二次缓存 XMLBean 链表
	private List<RefuseipType> typelist = null;

	/**
	 * When the file exists, loads it and fills both lists. When the file is missing or parsing
	 * throws, starts from an empty document with fileExist false, so the next Xcreate builds the
	 * root element before adding a row.
	 */
	public RefuseIPDAO() {
		super();

		try {
			if (getXmlFile().exists()) {
				setDoc(RefuseipsDocument.Factory.parse(getXmlFile()));
				setList(fillList());
			} else {
				setDoc(RefuseipsDocument.Factory.newInstance());
				setFileExist(false);
			}
		} catch (Exception e) {
			setDoc(RefuseipsDocument.Factory.newInstance());
			setFileExist(false);
			e.printStackTrace();
		}
	}

	@Override
	public boolean Xcreate(IXMLBeanObject obj) {

		if (LogPrint) {
			String print = "";
			for (int i = 0; i < obj.getPropertyList().size(); i++) {
				print += "[" + obj.getPropertyList().get(i) + "]:" + obj.getValue(i) + "\n";
			}
			System.out.println(getClassName() + " create object\n" + print);
		}

		boolean result = false;

		// The row id is the IP (value 0), so creating an IP already found in typelist turns into a
		// modify of that row instead of adding a duplicate.
		if (getRefuseipTypeById(obj.getValue(0)) != null) {
			result = Xmodify(obj);
		} else {
			try {
				// 真实体 XMLBean
				RefuseipType refuseiptype;
				// After a missing file the empty document has no root yet, so the root element is
				// created together with the first entry.
				if (isFileExist()) {
					RefuseipsDocument.Refuseips refuseips = getDoc().getRefuseips();
					refuseiptype = refuseips.addNewRefuseiptype();
				} else {
					refuseiptype = getDoc().addNewRefuseips().addNewRefuseiptype();
				}

				// 赋值到 XMLBean 真实体
				refuseiptype.setRowId(obj.getValue(0));
				// Row id and ip both take value 0, so Xmodify and Xdelete, which match on value 0,
				// find the row by its IP.
				refuseiptype.setIp(obj.getValue(0));
				refuseiptype.setNetMask(obj.getValue(1));
				refuseiptype.setMemo(obj.getValue(2));

				// The save must come before the refresh, because fillList reparses the file and so
				// lists only what was written.
				getDoc().save(getXmlFile());
				setFileExist(true);
				setList(fillList());

				result = true;
			} catch (IOException e) {
				// 强制创建新文件,返回结果(只在新文件保存成功时再试)
				setFileExist(false);
				// On a write failure, createTestValue writes a fresh document with one test row.
				// The create is retried only if that save set fileExist back to true; otherwise
				// false is returned.
				createTestValue();
				result = isFileExist() && Xcreate(obj);

				System.out.println("RefuseIPDAO.Xcreate() failed\n");
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	public boolean Xdelete(IXMLBeanObject obj) {

		if (LogPrint) {
			String print = "";
			for (int i = 0; i < obj.getPropertyList().size(); i++) {
				print += "[" + obj.getPropertyList().get(i) + "]:" + obj.getValue(i) + "\n";
			}
			System.out.println(getClassName() + " delete object\n" + print);
		}

		boolean result = false;
		// 没有数据文件时无可删除
		if (getDoc().getRefuseips() == null)
			return result;
		// Deletion marks the first matching non-nil node nil instead of removing it; fillList then
		// leaves it out of both lists. When no row matches, the file is still saved and true is
		// returned.
		try {
			// 删除真实体
			RefuseipType[] refuseiptypes = getDoc().getRefuseips().getRefuseiptypeArray();
			if (refuseiptypes != null) {
				int refuseiptypes_length = getDoc().getRefuseips().sizeOfRefuseiptypeArray();
				for (int i = 0; i < refuseiptypes_length; i++) {
					RefuseipType refuseiptype = refuseiptypes[i];
					if (!refuseiptype.isNil()) {
						if (refuseiptype.getRowId().equals(obj.getValue(0))) {
							refuseiptype.setNil();
							break;
						}
					}
				}
			}

			// 重新保存文件
			getDoc().save(getXmlFile());
			setList(fillList());

			result = true;
		} catch (IOException e) {
			System.out.println("RefuseIPDAO.Xdelete() failed\n");
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public boolean Xmodify(IXMLBeanObject obj) {

		if (LogPrint) {
			String print = "";
			for (int i = 0; i < obj.getPropertyList().size(); i++) {
				print += "[" + obj.getPropertyList().get(i) + "]:" + obj.getValue(i) + "\n";
			}
			System.out.println(getClassName() + " modify object\n" + print);
		}

		boolean result = false;
		// 没有数据文件时无可修改
		if (getDoc().getRefuseips() == null)
			return result;
		// Updates the first non-nil node whose row id equals value 0, then saves, returning true
		// even when nothing matched. The lists are not rebuilt here, so RefuseIP objects in
		// getList() keep their earlier values until fillList runs again.
		try {
			// 操作真实体
			RefuseipType[] refuseiptypes = getDoc().getRefuseips().getRefuseiptypeArray();
			if (refuseiptypes != null) {
				int refuseiptypes_length = getDoc().getRefuseips().sizeOfRefuseiptypeArray();
				for (int i = 0; i < refuseiptypes_length; i++) {
					RefuseipType refuseiptype = refuseiptypes[i];
					if (!refuseiptype.isNil()) {
						if (refuseiptype.getRowId().equals(obj.getValue(0))) {
							refuseiptype.setIp(obj.getValue(0));
							refuseiptype.setNetMask(obj.getValue(1));
							refuseiptype.setMemo(obj.getValue(2));
							break;
						}
					}
				}
			}
			// 重新保存文件
			getDoc().save(getXmlFile());

			result = true;
		} catch (IOException e) {
			System.out.println("RefuseIPDAO.Xmodify() failed\n");
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public IXMLBeanObject createTestValue() {

		// Adds a new root holding one entry whose row id and three fields are all "test", then
		// saves. fileExist becomes true only if the save succeeds, and the recovery paths check
		// that flag before retrying.
		IXMLBeanObject obj = new RefuseIP();
		// 真实体 XMLBean
		RefuseipType refuseiptype = getDoc().addNewRefuseips().addNewRefuseiptype();

		obj.setRowId("test");
		for (int i = 0; i < obj.getPropertyList().size(); i++) {
			obj.setValue(i, "test");
		}

		// 赋值到 XMLBean 真实体
		refuseiptype.setRowId(obj.getRowId());
		refuseiptype.setIp(obj.getValue(0));
		refuseiptype.setNetMask(obj.getValue(1));
		refuseiptype.setMemo(obj.getValue(2));

		try {
			getDoc().save(getXmlFile());
			setFileExist(true);
		} catch (IOException e) {
			System.out.println("RefuseIPDAO.XcreateTestValue() failed\n");
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public List<IXMLBeanObject> fillList() {

		// Rebuilds both lists from a fresh parse of the file and replaces doc with it, so unsaved
		// changes to the previous document are dropped. The caller stores the returned list with
		// setList; typelist is stored here.
		List<IXMLBeanObject> list = new ArrayList<IXMLBeanObject>();
		List<RefuseipType> typelist = new ArrayList<RefuseipType>();
		try {
			setDoc(RefuseipsDocument.Factory.parse(getXmlFile()));

			RefuseipType[] refuseiptypes = getDoc().getRefuseips().getRefuseiptypeArray();
			if (refuseiptypes != null) {
				int refuseiptypes_length = getDoc().getRefuseips().sizeOfRefuseiptypeArray();
				for (int i = 0; i < refuseiptypes_length; i++) {
					RefuseipType refuseiptype = refuseiptypes[i];
					if (!refuseiptype.isNil()) {
						RefuseIP obj = new RefuseIP();

						obj.setRowId(refuseiptype.getRowId());
						obj.setIp(refuseiptype.getIp());
						obj.setNetMask(refuseiptype.getNetMask());
						obj.setMemo(refuseiptype.getMemo());

						list.add(obj);
						typelist.add(refuseiptype);
					}
				}
			}
			setTypelist(typelist);

			// When the inherited fillList flag is on, prints each index with both row ids to show
			// that the two lists line up; the same list is returned either way.
			if (fillList) {
				String print = "";
				for (int i = 0; i < list.size(); i++) {
					print += "[Typelist.add( " + i + " , " + typelist.get(i).getRowId() + ")]" + "  [list.add( " + i + " , "
							+ list.get(i).getRowId() + ")]\n";
				}
				System.out.println(print);
				return list;
			}
		} catch (IOException e) {

			// 强制创建新文件,返回结果(只在新文件保存成功时再试)
			setFileExist(false);
			// If the file cannot be read, it is replaced by a one-row test document and reread,
			// but only when that save succeeded; otherwise the empty list is returned.
			createTestValue();
			if (isFileExist())
				list = fillList();

			System.out.println("RefuseIPDAO.fillList() failed\n");
			e.printStackTrace();
		} catch (XmlException e) {

			// 强制创建新文件,返回结果(只在新文件保存成功时再试)
			setFileExist(false);
			// Parse errors get the same recovery as a read failure.
			createTestValue();
			if (isFileExist())
				list = fillList();

			System.out.println("RefuseIPDAO.fillList() failed\n");
			e.printStackTrace();
		}
		return list;
	}

	/*
	 * 其他基础操作方法
	 * 
	 * getRefuseIPById
	 * 
	 * getRefuseipTypeById
	 */
	public RefuseIP getRefuseIPById(String rowId) {

		// Linear search of the cached model list by row id. Returns null when the list was never
		// filled or no entry matches.
		if (getList() != null) {

			int listSize = getList().size();
			for (int i = 0; i < listSize; i++) {
				RefuseIP obj = (RefuseIP) getList().get(i);

				if (obj.getRowId().equals(rowId)) {
					return obj;
				}
			}
			return null;
		} else
			return null;
	}

	/**
	 * Same search over typelist. It returns the XMLBean node itself, taken from the document last
	 * parsed by fillList, so changing it changes that document.
	 */
	public RefuseipType getRefuseipTypeById(String rowId) {

		if (getTypelist() != null) {

			int listSize = getTypelist().size();
			for (int i = 0; i < listSize; i++) {
				RefuseipType obj = getTypelist().get(i);

				if (obj.getRowId().equals(rowId)) {
					return obj;
				}
			}
			return null;
		} else
			return null;
	}

	/*
	 * set get 方法集合
	 */
	public RefuseipsDocument getDoc() {
		return doc;
	}

	public void setDoc(RefuseipsDocument doc) {
		this.doc = doc;
	}

	public List<RefuseipType> getTypelist() {
		return typelist;
	}

	public void setTypelist(List<RefuseipType> typelist) {
		this.typelist = typelist;
	}
}
