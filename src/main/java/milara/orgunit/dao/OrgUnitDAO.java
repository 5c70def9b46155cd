/*
 * Mirrors the organizational units under LDAP_SEARCHBASE as a flat list of OrgUnit records, loaded
 * once by the constructor. It offers lookups, tree ordering, and add and delete calls against the
 * directory. Each record keeps its relative DN in searchbase and its parent's ou in preou, with
 * "root" for top-level units; the lookups and the DN building in create and delete rely on these.
 * create and delete store the computed base in the shared SearchBase field, then open an LDAP
 * context on it and close it after the call.
 */
package milara.orgunit.dao;

import db.LDAPDBOperation;

import java.util.ArrayList;
import java.util.List;

import milara.orgunit.model.OrgUnit;

import org.springframework.ldap.core.LdapEncoder;

public class OrgUnitDAO{
	public static String LDAP_SEARCHBASE="o=ExampleOrg,c=cn";//全局属性LDAP领域定义
	public List<OrgUnit> list=null;
	public static String[] objectclass={"organizationalUnit"};
	public String SearchBase="";

	public OrgUnitDAO(){
	   fillList();
	}
    /**
     * Matches the argument against each unit's own ou, not its preou, and returns the first match
     * or null.
     */
    public OrgUnit getOrgUnitByPreou(String preou)
    {
        if(list.size()>0)
        {
            OrgUnit orgunit = new OrgUnit();
            for(int i=0;i<list.size();i++)
            {
                orgunit=list.get(i);
                if(orgunit.getOu().equals(preou))
                    return orgunit;
            }
            return null;
        }
        else
            return null;
    }
    /**
     * Same ou lookup as getOrgUnitByPreou.
     */
    public OrgUnit getOrgUnitByou(String preou)
    {
        if(list.size()>0)
        {
            OrgUnit orgunit = new OrgUnit();
            int list_size=list.size();
            for(int i=0;i<list_size;i++)
            {
                orgunit=list.get(i);
                if(orgunit.getOu().equals(preou))
                    return orgunit;
            }
            return null;
        }
        else
            return null;
    }
	/**
	 * Top-level units are found by passing "root". Returns null only when the list was never
	 * loaded.
	 */
	public List<OrgUnit> getChildNodeListByPreou(String ou)//根据父节点获取子节点列表
	{
		if(list!=null)
		{
			List childlist=new ArrayList();
			OrgUnit obj=null;
			int list_size=list.size();
			for(int i=0;i<list_size;i++)
			{
				obj=list.get(i);
				if(obj.getPreou().equals(ou))
				   childlist.add(obj);
			}
			return childlist;
		}
		else
		  return null;
	}

	public void fillList(){
		if(this.list==null)
		{
			List list=new ArrayList();
			List ldapList=null;
			String Myfilter="ou=*";
			String ou="";
			LDAPDBOperation ldap=LDAPDBOperation.getInstance(LDAP_SEARCHBASE);
			ldapList=ldap.searchbranch(ou,Myfilter);
			ldap.CloseCTX();
			if(ldapList!=null)
			{
				for(int i=0;i<ldapList.size();i++)
				{
					OrgUnit obj=new OrgUnit();
					// node[0] is the entry's DN relative to the base; node[1] is its ou value.
					String[] node=(String[]) ldapList.get(i);
					obj.setSearchbase(node[0]);//区域基点
					String[] Oupath=node[0].split(",");
					String ouclass="";
					obj.setOu(node[1]);
					String preclassou="";
					// The second RDN of the relative DN names the parent: "ou=B,ou=A" gives preou
					// "A", while a single RDN such as "ou=A" marks a top-level unit.
					if(Oupath.length>1)
					{
						String preou=Oupath[1].split("=")[1];
						obj.setPreou(preou);//父节点
						preclassou=preou;
					}
					else
					{
						obj.setPreou("root");//父节点
						preclassou="(ROOT)";
					}

					// Joins the ancestor ou values with backslashes, nearest parent first, then
					// appends the unit's own ou. So "ou=C,ou=B,ou=A" with ou "C" gives classou
					// "B\A\C".
					for(int j=1;j<Oupath.length;j++)
					{
						ouclass+=Oupath[j].split("=")[1]+"\\";
					}
					if(preclassou.equals(""))
					{
                        obj.setPreclassou(ouclass);
                    }
					else
					{
                        obj.setPreclassou(preclassou);
                    }
					   ouclass+=node[1];
					obj.setClassou(ouclass);//类全称
					list.add(obj);
				}
				// Only assigned when the search returned results, so a null search result leaves
				// list null.
				this.list=list;
			}
		}
	}
	public List<OrgUnit> getList() {
		if(list!=null)
		return list;
		else
		return null;
	}

	public boolean create(OrgUnit obj)//创建组织机构
	{
		boolean result=true;
		if(obj!=null)
		{
			String node="";
			int objectclass_length=objectclass.length;
			for(int i=0;i<objectclass_length;i++)
			{
				// An empty objectclass, or a new ou containing ',' or '=', stops the add.
				if(objectclass[i].equals(""))
					result=false;
				node+="objectclass="+objectclass[i]+",";
			}
			if(obj.getValue(0).indexOf(",")>=0||obj.getValue(0).indexOf("=")>=0)
				result=false;
			if(!obj.getValue(0).equals("")&&!obj.getValue(1).equals(""))
			{
				// A parent of "root" places the entry directly under LDAP_SEARCHBASE. Otherwise
				// the parent is found by ou and its relative DN is appended. For example, ou "B"
				// under a parent with searchbase "ou=A" gives node
				// "objectclass=organizationalUnit,ou=B,ou=A" and a base of "ou=A," plus
				// LDAP_SEARCHBASE.
				if(obj.getValue(1).equals("root"))
				{
					node+="ou="+obj.getValue(0);
					SearchBase=LDAP_SEARCHBASE;
				}
				else
				{
					OrgUnit orgunit=getOrgUnitByou(obj.getPreou());
					if(orgunit!=null)
					{
						node+="ou="+obj.getOu()+","+orgunit.getSearchbase();
						SearchBase=orgunit.getSearchbase()+","+LDAP_SEARCHBASE;
					}
					else
						SearchBase=LDAP_SEARCHBASE;

				}
			}
			if(result)
			{
				LDAPDBOperation ldap=LDAPDBOperation.getInstance(SearchBase);
				result=ldap.add(node,false);
				ldap.CloseCTX();
			}
		}
		if(result)
			return true;
		else
			return false;
	}

	public boolean delete(OrgUnit obj)
	{
		boolean result=false;
		if(obj!=null)
		{
			String ou=obj.getValue(0);
			if(ou!=null&&!ou.equals(""))
			{
				// The base is resolved as in create: the parent's relative DN plus
				// LDAP_SEARCHBASE, or LDAP_SEARCHBASE alone if the parent is not found.
				OrgUnit orgunit=getOrgUnitByou(obj.getPreou());
				if(orgunit!=null)
				{
					SearchBase=orgunit.getSearchbase()+","+LDAP_SEARCHBASE;
				}
				else
					SearchBase=LDAP_SEARCHBASE;
				// LdapEncoder.nameEncode escapes DN special characters in the ou value before the
				// RDN is built.
				String node="ou="+LdapEncoder.nameEncode(ou);
				LDAPDBOperation ldap=LDAPDBOperation.getInstance(SearchBase);
				result=ldap.delete(node);
				ldap.CloseCTX();
			}
		}
		return result;
	}
	public List<OrgUnit> orderlist=new ArrayList();
	/**
	 * Depth-first pre-order: each unit is appended to orderlist, followed by its children found by
	 * preou. orderlist is not cleared, so repeated calls keep appending; getTemplist returns it.
	 */
	public void getOrderList(List units)//获取排序列表
	{
            int units_size = units.size();
        for(int i=0;i<units_size;i++)
		{
			OrgUnit obj=(OrgUnit)units.get(i);
			orderlist.add(obj);
			List childlist=getChildNodeListByPreou(obj.getValue(0));
			if(childlist.size()>=1)
				getOrderList(childlist);
		}
	}
	/**
	 * Walks up the parents by ou. A top-level unit A gives "A", its child B gives "//BA,", and an
	 * unknown ou gives "".
	 */
	public String getSearchBase(String preou)
	{
		String path="";
		OrgUnit obj=new OrgUnit();
		obj=getOrgUnitByPreou(preou);
		if(obj!=null)
		{
			if(obj.getPreou().equals("root"))
			{
				path=obj.getOu();
			}
			else
			{
				path="//"+obj.getOu()+getSearchBase(obj.getPreou())+",";
			}
		}
		return path;
	}


	public void setList(List<OrgUnit> list) {
		this.list = list;
	}
	public List<OrgUnit> getTemplist() {
		return orderlist;
	}
}
