package db.xmlbean.ob.x509name.model;

import db.xmlbean.IXMLBeanObject;
import db.xmlbean.XMLBeanObject;

import java.util.ArrayList;
import java.util.List;

import org.example.ldappki.X509NameType;

/**
 * 
 * DN name
 *@see db.xmlbean.IXMLBeanObject
 */
public class X509Name extends XMLBeanObject implements IXMLBeanObject{
	private String C;
	private String ST;
	private String L;
	private String O;
	private String OU;
	private String CN;
	
	public X509Name() {		
	}
	
	public X509Name(X509NameType xtype) {	
		this.setRowId(xtype.getRowId());
		this.setC(xtype.getC());
		this.setST(xtype.getST());
		this.setL(xtype.getL());
		this.setO(xtype.getO());
		this.setOU(xtype.getOU());
		this.setCN(xtype.getCN());
	}
	
	public X509Name(String rowId){
		this.setRowId(rowId);
	}
	
	/**
	 * @return the c
	 */
	public String getC() {
		return C;
	}

	/**
	 * @param c the c to set
	 */
	public void setC(String c) {
		C = c;
	}

	/**
	 * @return the cN
	 */
	public String getCN() {
		return CN;
	}

	/**
	 * @param cn the cN to set
	 */
	public void setCN(String cn) {
		CN = cn;
	}

	/**
	 * @return the l
	 */
	public String getL() {
		return L;
	}

	/**
	 * @param l the l to set
	 */
	public void setL(String l) {
		L = l;
	}

	/**
	 * @return the oU
	 */
	public String getOU() {
		return OU;
	}

	/**
	 * @param ou the oU to set
	 */
	public void setOU(String ou) {
		OU = ou;
	}

	/**
	 * @return the sT
	 */
	public String getST() {
		return ST;
	}

	/**
	 * @param st the sT to set
	 */
	public void setST(String st) {
		ST = st;
	}

	/* (non-Javadoc)
	 * @see db.xmlbean.XMLBeanObject#getPropertyList()
	 */
	@Override
	public List<String> getPropertyList() {		
		// Positions here are the indexes that getValue and setValue use (0=C, 1=ST, 2=L, 3=O,
		// 4=OU, 5=CN), so all three must change together.
		List list = new ArrayList();
		list.add(0, "C");
		list.add(1, "ST");		
		list.add(2, "L");
		list.add(3, "O");
		list.add(4, "OU");
		list.add(5, "CN");
		return list;
	}

	/* (non-Javadoc)
	 * @see db.xmlbean.XMLBeanObject#getValue(int)
	 */
	@Override
	public String getValue(int i) {
		// An index outside 0-5 returns the empty string, while an unset field at a valid index
		// returns null.
		String values = "";
		switch (i){
		case 0:
			values = this.getC();
			break;
		case 1:
			values = this.getST();
			break;
		case 2:
			values = this.getL();
			break;
		case 3:
			values = this.getO();
			break;
		case 4:
			values = this.getOU();
			break;
		case 5:
			values = this.getCN();
			break;
		}
		return values;
	}

	/* (non-Javadoc)
	 * @see db.xmlbean.XMLBeanObject#setValue(int, java.lang.String)
	 */
	@Override
	public void setValue(int i, String value) {
		// An index outside 0-5 is ignored without error.
		switch(i){
		case 0:
			this.setC(value);
			break;
		case 1:
			this.setST(value);
			break;
		case 2:
			this.setL(value);
			break;
		case 3:
			this.setO(value);
			break;
		case 4:
			this.setOU(value);
			break;
		case 5:
			this.setCN(value);
			break;
		}
		
	}

	/* (non-Javadoc)
	 * @see db.xmlbean.XMLBeanObject#getPropertyObject(int)
	 */
	@Override
	public IXMLBeanObject getPropertyObject(int i) {
		
		// This type has no nested objects, so every index gives null.
		return null;
	}

	/**
	 * Builds and returns a new instance and leaves this one unchanged; the copy matches the
	 * X509Name(X509NameType) constructor.
	 */
	public X509Name getObject(X509NameType xtype){
		X509Name obj = new X509Name();
		obj.setRowId(xtype.getRowId());
		obj.setC(xtype.getC());
		obj.setST(xtype.getST());
		obj.setL(xtype.getL());
		obj.setO(xtype.getO());
		obj.setOU(xtype.getOU());
		obj.setCN(xtype.getCN());
		return obj;
	}
	
	/**
	 * Writes the row id and all six fields into the given type, overwriting them even with nulls,
	 * and returns that same instance.
	 */
	public X509NameType fillType(X509NameType xtype) {
		xtype.setRowId(this.getRowId());
		xtype.setC(this.getC());
		xtype.setST(this.getST());
		xtype.setL(this.getL());
		xtype.setO(this.getO());
		xtype.setOU(this.getOU());
		xtype.setCN(this.getCN());	
		return xtype;
	}

	/**
	 * @return the o
	 */
	public String getO() {
		return O;
	}

	/**
	 * @param o the o to set
	 */
	public void setO(String o) {
		O = o;
	}
}
