/*
 * Plain data holder; PhotoListLoader sets path, fileName and time, but not position.
 */
package selnotia.fromzjtxpost;

/**
 * 相册里的一张照片。time 是拍摄时间（毫秒），position 是它在网格里的位置。
 */
public class PhotoInfo {
	public String path;
	public String fileName;
	public long time;
	public int position;
}
