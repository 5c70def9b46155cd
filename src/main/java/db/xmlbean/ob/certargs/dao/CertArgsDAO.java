/*
 * Keeps the certificate-argument records of one XML file in an XMLBeans document and in two cached
 * lists that share their order: CertArgs model objects in the base-class list and the matching XML
 * elements in typelist. The constructor loads the file, or starts an empty document with fileExist
 * false. Xcreate, Xdelete and Xmodify each change the document, save it, and call fillList, which
 * re-reads the file and rebuilds both lists. A delete marks the element nil rather than removing
 * it, and every loop skips nil elements.
 */
package db.xmlbean.ob.certargs.dao;

import db.xmlbean.IXMLBeanDAO;
import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanDAO;
import db.xmlbean.ob.certargs.model.CertArgs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.example.ldappki.CertargsDocument;
import org.example.ldappki.CertargsType;

public class CertArgsDAO extends XMLBeanDAO implements IXMLBeanDAO {
	/**
	 * Replaced by a fresh parse on each fillList call, so any element taken before a reload
	 * belongs to the previous tree.
	 */
	private CertargsDocument doc;
	/**
	 * Holds null until fillList first gets past its parse; afterwards index i here matches index i
	 * of the base-class list.
	 */
	private List<CertargsType> typelist=null;

	public CertArgsDAO(){
		try {
			if(getXmlFile().exists()){
				setDoc(CertargsDocument.Factory.parse(this.getXmlFile()));
				setList(fillList());
			}else{
				setDoc(CertargsDocument.Factory.newInstance());
				// With fileExist false, the first Xcreate also adds the root certargs element.
				setFileExist(false);
			}
		} catch (Exception e) {
			setDoc(CertargsDocument.Factory.newInstance());//文件无法解析时按文件不存在处理
			setFileExist(false);
			e.printStackTrace();
		}
	}

	public boolean Xcreate(IXMLBeanObject obj) {//XML创建操作
		if(LogPrint){
			String print="";
			for(int i=0;i<obj.getPropertyList().size();i++){
				//索引0为私钥密码，不输出明文
				print+="["+obj.getPropertyList().get(i)+"]:"+(i==0?"******":obj.getValue(i))+"\n";
			}
			System.out.println(getClassName()+" create object\n"+print);
		}
		boolean result=false;
		// The lookup reads the cached list, not the document, so an id that is already stored
		// turns the create into an update.
		CertArgs certargs=this.getCertArgsById(obj.getRowId());
		if(certargs!=null){
			result=this.Xmodify(obj);
		}else{
			CertargsType certargstype;
			// Only a document that has been saved once is assumed to already hold the root
			// certargs element.
			if(isFileExist()){
				certargstype = getDoc().getCertargs().addNewCertarg();
			}else{
				certargstype = getDoc().addNewCertargs().addNewCertarg();
			}
			certargstype.setRowId(obj.getRowId());
			certargstype.setPrivateKeyPwd(obj.getValue(0));
			certargstype.setUseTime(obj.getValue(1));
			try {
				// Saving and then reloading keeps the cached lists in step with the file.
				getDoc().save(getXmlFile());
				setFileExist(true);
				setList(fillList());
				result = true;
			} catch (IOException e) {
				// Trace: the new element is already in doc, so createTestValue saves it together
				// with the test record. fillList then finds this row id and the retried Xcreate
				// goes to Xmodify. If the test save fails, null comes back and the result stays
				// false.
				if(createTestValue()!=null){
					setList(fillList());
					result=Xcreate(obj);
				}
				System.out.println("UserBaseInfoDAO.Xcreate() failed\n");
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean Xdelete(IXMLBeanObject obj) {//XML删除操作
		if(LogPrint){
			String print="";
			for(int i=0;i<obj.getPropertyList().size();i++){
				//索引0为私钥密码，不输出明文
				print+="["+obj.getPropertyList().get(i)+"]:"+(i==0?"******":obj.getValue(i))+"\n";
			}
			System.out.println(getClassName()+" delete object\n"+print);
		}
		boolean result=false;
		// Without a root element there is nothing to delete, and the file is left untouched.
		if(getDoc().getCertargs()==null) return result;
		CertargsType[] certargs = getDoc().getCertargs().getCertargArray();
    	if(certargs!=null){
        	int certargs_length = getDoc().getCertargs().sizeOfCertargArray();
    		for(int i=0;i<certargs_length;i++){
    			CertargsType certarg = certargs[i];
    			// Only the first live element with this row id is changed; elements nil'd by
    			// earlier deletes are passed over.
    			if(!certarg.isNil()){
        			if(certarg.getRowId().equals(obj.getRowId())){
        				certarg.setNil();//将要删除的元素设置为nil
        				break;
        			}
    			}
    		}
        	// The save and reload run even when no row matched, so the result is true whenever the
        	// save succeeds.
        	try {
    			getDoc().save(getXmlFile());
				setList(fillList());
				result = true;
			} catch (IOException e) {
				System.out.println("CertArgsDAO.Xdelete() failed\n");
				e.printStackTrace();
			}
    	}
		return result;
	}

	public boolean Xmodify(IXMLBeanObject obj) {//XML更新操作
		if(LogPrint){
			String print="";
			for(int i=0;i<obj.getPropertyList().size();i++){
				//索引0为私钥密码，不输出明文
				print+="["+obj.getPropertyList().get(i)+"]:"+(i==0?"******":obj.getValue(i))+"\n";
			}
			System.out.println(getClassName()+" modify object\n"+print);
		}
		boolean result=false;
		// Same search as Xdelete, but the matching element is overwritten with values 0 and 1 from
		// obj instead of being nil'd.
		if(getDoc().getCertargs()==null) return result;
		CertargsType[] certargs = getDoc().getCertargs().getCertargArray();
    	if(certargs!=null){
        	int certargs_length = getDoc().getCertargs().sizeOfCertargArray();
    		for(int i=0;i<certargs_length;i++){
    			CertargsType certarg = certargs[i];
    			if(!certarg.isNil()){
        			if(certarg.getRowId().equals(obj.getRowId())){
        				certarg.setRowId(obj.getRowId());
        				certarg.setPrivateKeyPwd(obj.getValue(0));
        				certarg.setUseTime(obj.getValue(1));
        				break;
        			}
    			}
    		}
        	// As in Xdelete, true only means the save worked, not that a row with this id was
        	// found.
        	try {
    			getDoc().save(getXmlFile());
				setList(fillList());
				result = true;
			} catch (IOException e) {
				System.out.println("CertArgsDAO.Xmodify() failed\n");
				e.printStackTrace();
			}
    	}
		return result;
	}

	/**
	 * Returns one CertArgs per non-nil element in document order, for example three elements with
	 * the middle one nil give a list of two, and stores those two elements in typelist at the same
	 * indices.
	 */
	public List<IXMLBeanObject> fillList() {
		List<IXMLBeanObject> list=new ArrayList<IXMLBeanObject>();
		List<CertargsType> typelist=new ArrayList<CertargsType>();
		try {
			setDoc(CertargsDocument.Factory.parse(this.getXmlFile()));
        	CertargsType[] certargs = getDoc().getCertargs().getCertargArray();
        	if(certargs!=null){
            	int certargs_length = getDoc().getCertargs().sizeOfCertargArray();
        		for(int i=0;i<certargs_length;i++){
        			CertargsType certarg = certargs[i];
        			if(!certarg.isNil()){//如果没有被nil
        				CertArgs obj=new CertArgs();
        				obj.setRowId(certarg.getRowId());
        				obj.setPrivatekeypwd(certarg.getPrivateKeyPwd());
        				obj.setUsetime(certarg.getUseTime());
        				list.add(obj);
        				typelist.add(certarg);
        			}
        		}
        	}
            setTypelist(typelist);
            // The base-class fillList flag prints the paired row ids so the two lists can be
            // checked against each other.
            if(fillList){
            	String print="";
            	for(int i=0;i<list.size();i++){
            		print+="[Typelist.add("+typelist.get(i).getRowId()+")]"+"  [list.add("+list.get(i).getRowId()+")]"+"\n";
            	}
            	System.out.println(print);
            }
		} catch (IOException e) {
			// A parse failure writes a test record and then re-reads the file; if that write
			// fails, the empty list is returned.
			if(createTestValue()!=null)//如果文件不存在则创建一个
				list=fillList();
			System.out.println("CertArgsDAO.fillList() failed\n");
			e.printStackTrace();
		} catch (XmlException e) {
			if(createTestValue()!=null)//如果文件不存在则创建一个
				list=fillList();
			System.out.println("CertArgsDAO.fillList() failed\n");
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Linear search of the cached model list that returns the first row id equal to id, or null
	 * when the list is unset or nothing matches.
	 */
	public CertArgs getCertArgsById(String id){
		if(this.getList()!=null){
			int size=this.getList().size();
			for(int i=0;i<size;i++){
				CertArgs obj=(CertArgs)this.getList().get(i);
				if(obj.getRowId().equals(id)){
					return obj;
				}
			}
			return null;
		}else{
			return null;
		}
	}

	/**
	 * The element returned is live in the current doc, so setting values on it changes the
	 * document until the next reload replaces the tree.
	 */
	public CertargsType getCertargsTypeById(String id){
		if(this.getTypelist()!=null){
			int size=this.getTypelist().size();
			for(int i=0;i<size;i++){
				CertargsType obj=this.getTypelist().get(i);
				if(obj.getRowId().equals(id)){
					return obj;
				}
			}
			return null;
		}else{
			return null;
		}
	}

	/**
	 * Appends a record whose row id and every property are "test", which gives a file that parses
	 * when the real data could not be read or saved.
	 */
	public IXMLBeanObject createTestValue() {
		IXMLBeanObject obj=new CertArgs();
		obj.setRowId("test");
		for(int i=0;i<obj.getPropertyList().size();i++){
			obj.setValue(i, "test");
		}
        // Adds the root certargs element when it is missing, so this also works on an empty
        // document.
        CertargsType certargstype = (getDoc().getCertargs()==null?getDoc().addNewCertargs():getDoc().getCertargs()).addNewCertarg();
        certargstype.setRowId(obj.getRowId());
        certargstype.setPrivateKeyPwd(obj.getValue(0));
        certargstype.setUseTime(obj.getValue(1));
        try {
			getDoc().save(this.getXmlFile());
	        setFileExist(true);
        } catch (IOException e) {
        	System.out.println("CertArgsDAO.XcreateTestValue() failed\n");
			e.printStackTrace();
			// Callers treat null as the sign to stop retrying.
			return null;
		}
		return obj;
	}

	private CertargsDocument getDoc() {
		return doc;
	}

	private void setDoc(CertargsDocument doc) {
		this.doc = doc;
	}

	public List<CertargsType> getTypelist() {
		return typelist;
	}

	public void setTypelist(List<CertargsType> typelist) {
		this.typelist = typelist;
	}

}
