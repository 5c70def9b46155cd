/*
 * Stores the black/white-list control settings in an XMLBeans CaSetDocument tied to the file from
 * XMLBeanDAO. The constructor loads that file, or starts an empty document and marks the file as
 * missing. Xmodify and getCaSetting first call Xcreate when the file is missing. Xcreate builds a
 * default CaSetArgs element and saves it, and later calls read or overwrite that element.
 */
package db.xmlbean.ob.caset.dao;

import db.xmlbean.XMLBeanDAO;

import java.io.IOException;
import java.util.Date;

import org.example.ldap.CaSetDocument;
import org.example.ldap.CasetsType;

import tool.GetDate;

/**
 * 黑白名单控制设置持久化类
 * 
 */
public class CAsetDAO extends XMLBeanDAO {
	private CaSetDocument doc;

	public CAsetDAO() {
		super();
		try {
			if (this.getXmlFile().exists()) {
				this.setDoc(CaSetDocument.Factory.parse(this.getXmlFile()));
			} else {
				this.setDoc(CaSetDocument.Factory.newInstance());
				this.setFileExist(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CaSetDocument getDoc() {
		return doc;
	}

	public void setDoc(CaSetDocument doc) {
		this.doc = doc;
	}

	/**
	 * 初始化文件并将黑白名单控制设置属性都设为禁止
	 */
	private boolean Xcreate() {
		boolean result = false;
		CasetsType casetstype;
		// With an existing file, only a new args element is added under the present CaSet.
		// Otherwise the CaSet root is created first.
		if (isFileExist()) {
			casetstype = this.getDoc().getCaSet().addNewCaSetArgs();
		} else {
		    casetstype = this.getDoc().addNewCaSet()
					.addNewCaSetArgs();
		}
		casetstype.setSetcaState(false);
		casetstype.setSetraState(false);
		// The four start and end times are all set to the same current timestamp.
		Date date = new Date();
		String timenow = GetDate.getDayDateTimeStr(date);
		casetstype.setSetcaStarttime(timenow);
		casetstype.setSetcaEndtime(timenow);
		casetstype.setSetraStarttime(timenow);
		casetstype.setSetraEndtime(timenow);
		try {
			this.getDoc().save(this.getXmlFile());
			// The flag is set only after a successful save, so a failed save leaves the file still
			// treated as missing.
			this.setFileExist(true);
			result = true;
		} catch (IOException e) {
			System.out.println("CAsetDAO.Xcreate() failed\n");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 修改
	 */
	public boolean Xmodify(boolean castate, boolean rastate,
			String castarttime, String caendtime, String rastarttime,
			String raendtime) {
		boolean result = false;
		if (!this.isFileExist()) {
			// The result of Xcreate is not checked here. The settings are overwritten and saved
			// either way.
			this.Xcreate();
		}
		CasetsType casetstype = this.getDoc().getCaSet().getCaSetArgs();
		casetstype.setSetcaState(castate);
		casetstype.setSetraState(rastate);
		casetstype.setSetcaStarttime(castarttime);
		casetstype.setSetcaEndtime(caendtime);
		casetstype.setSetraStarttime(rastarttime);
		casetstype.setSetraEndtime(raendtime);
		try {
			this.getDoc().save(this.getXmlFile());
			result = true;
		} catch (IOException e) {
			System.out.println("CAsetDAO.Xmodify() failed\n");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 读取XML文件中CASETS结点信息并返回它
	 */
	public CasetsType getCaSetting() {

		if (!this.isFileExist()) {
			// A failed save returns null, so callers must handle a null setting.
			if (this.Xcreate()) {
				return this.getDoc().getCaSet().getCaSetArgs();
			} else {
				return null;
			}
		} else {
			return this.getDoc().getCaSet().getCaSetArgs();
		}
	}
}
