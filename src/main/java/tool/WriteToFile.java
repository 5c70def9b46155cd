/*
 * Writes certInfo to "<fileName>.crt" in the directory of this class's code source. writeFile
 * prints any IOException and then rethrows it.
 */
package tool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

public class WriteToFile {
	private String fileName; //要输入的文件名
	private byte[] certInfo; //要写入文件的信息
	
	public byte[] getCertInfo(){
		return certInfo;
	}
	
	public void setCertInfo(byte[] value){
		certInfo=value;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public void setFileName(String value){
		fileName=value;
	}
	
	//构造器
	public WriteToFile(String fileNamevalue,byte[] certInfovalue){
		this.fileName=fileNamevalue;
		this.certInfo=certInfovalue;
	}
	
	public void writeFile() throws IOException {
		String filePath="";
		filePath=URI.create(getClass().getProtectionDomain().getCodeSource().getLocation().toString()).getPath();//获取class文件目录的路径
		filePath=filePath.replace("WriteToFile.class", "");
		// The URI path of a Windows location starts with "/" before the drive, so
		// "/C:/app/classes/" becomes "C:/app/classes/". Other paths are unchanged.
		filePath=filePath.replaceFirst("^/([A-Za-z]:)", "$1");//只去掉Windows盘符前的/
		try{
			FileOutputStream out = new FileOutputStream(filePath+getFileName()+".crt");
			out.write(getCertInfo());
			out.close();
		}catch(IOException e){
			e.printStackTrace();
			throw e;
		}
	}
}
