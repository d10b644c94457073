package selnotia.imgtext;

/**
 * 传送门：用户到过的一个页面或内容。title 是类别（页面、社群、常用功能、话题、频道），
 * id 与 content 由该类别的 PortalEntry 解释。文本形式见 CsKeyUtil。
 */
public class PortalInfo
{
	public String title;
	public String id;
	public String content;

	public PortalInfo(){
	}

	public PortalInfo( String title , String id , String content )
	{
		this.title = title;
		this.id = id;
		this.content = content;
	}
}
