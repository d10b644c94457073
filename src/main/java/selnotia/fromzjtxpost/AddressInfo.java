package selnotia.fromzjtxpost;

/**
 * 附近的一个地点。
 */
public class AddressInfo {
	public String name;
	public String address;
}
