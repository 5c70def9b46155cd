-- Tables the SQL of the code names (H2 in MODE=MSSQLServer stands in for SQL Server)

-- AllowIPAction: insert ldap_allowip values(uuid,ip,toip)
CREATE TABLE IF NOT EXISTS ldap_allowip (
	uuid VARCHAR(64) PRIMARY KEY,
	ip VARCHAR(64),
	toip VARCHAR(64)
);

-- AppSysServer, AppSysAction, AppSysAction1, AppSystemAction; id_ = max(id_)+1 in the code
CREATE TABLE IF NOT EXISTS appsystem (
	id_ INT PRIMARY KEY,
	code_ VARCHAR(100),
	name VARCHAR(200),
	nameshort VARCHAR(100),
	serverurl VARCHAR(500),
	loginurl VARCHAR(500),
	flag VARCHAR(20)
);

-- AppSysAction MODIFY/DELETE, UserPermitServer
CREATE TABLE IF NOT EXISTS registerserver (
	app_id VARCHAR(100) PRIMARY KEY,
	app_name VARCHAR(200),
	app_url VARCHAR(500),
	app_state VARCHAR(20)
);

-- URLDAO, URLService: preferences is read as a String
CREATE TABLE IF NOT EXISTS portletpreferences (
	portletpreferencesid INT PRIMARY KEY,
	preferences VARCHAR
);

-- RoleServer; roleid = max(roleid)+1 in the code
CREATE TABLE IF NOT EXISTS ldap_role (
	roleid INT PRIMARY KEY,
	rolename VARCHAR(100),
	memo VARCHAR(500)
);

-- RoleMenuServer, UserPermitServer; type_ 0 = menu, 1 = system
CREATE TABLE IF NOT EXISTS ldap_rolemenu (
	roleid INT,
	app_id VARCHAR(100),
	type_ INT
);

-- RoleToUserServer, UserPermitServer, RoleMenuServer; roleid is text: RoleToUserServer.queryAllUser
-- asks isExists(roleid '') which SQL Server reads as 0 on an INT column and H2 refuses
CREATE TABLE IF NOT EXISTS ldap_roletouser (
	roleid VARCHAR(50),
	jgdm VARCHAR(50),
	gwdm VARCHAR(50),
	usercode VARCHAR(50),
	username VARCHAR(100)
);

-- RoleStationServer, OrganizationDAO, UserPermitServer
CREATE TABLE IF NOT EXISTS ldap_department (
	jgdm VARCHAR(50) PRIMARY KEY,
	zwmc VARCHAR(200),
	ywmc VARCHAR(200),
	dm VARCHAR(50)
);

-- RoleStationServer, UserPermitServer; ssjg = jgdm of the department
CREATE TABLE IF NOT EXISTS ldap_gw_post (
	ssjg VARCHAR(50),
	gwdm VARCHAR(50),
	gwmc VARCHAR(200)
);

-- RoleStationServer, UserPermitServer
CREATE TABLE IF NOT EXISTS ldap_rolestation (
	roleid INT,
	jgdm VARCHAR(50),
	gwdm VARCHAR(50)
);

-- GetUserAppRoleTreeServlet, GetUserSysRoleInfoServlet
CREATE TABLE IF NOT EXISTS TUIA_SYS_GROUPRIGHT (
	AppSys_ID VARCHAR(100),
	GroupCode VARCHAR(100),
	GroupName VARCHAR(200),
	OptMenuList VARCHAR(4000)
);

-- GetUserAppRoleTreeServlet
CREATE TABLE IF NOT EXISTS TUIA_MENUINFO (
	MenuCode VARCHAR(100) PRIMARY KEY,
	MenuName VARCHAR(200)
);

-- GetUserSysRoleInfoServlet; GroupList = GroupCodes separated by ;
CREATE TABLE IF NOT EXISTS TUIA_GROUPUSER (
	User_ID VARCHAR(50),
	AppSys_ID VARCHAR(100),
	GroupList VARCHAR(4000)
);

-- tool.CreateLDIF
CREATE TABLE IF NOT EXISTS T_ZY_TeacherInfo (
	gh VARCHAR(50) PRIMARY KEY,
	XM VARCHAR(100),
	XB VARCHAR(20)
);
