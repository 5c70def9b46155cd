/*
 * Keeps a static FIFO cache that holds at most 100 entries.
 */
package milara.ui;

import org.apache.oro.util.CacheFIFO;

/**
 * 缓存对象
 *
 */
public class CacheObject {
	private static CacheFIFO cache=new CacheFIFO(100);	

}
