/*
 * Holds the latest version details: a version string, an update level, a release note and a URL,
 * which the four-argument constructor fills through the setters.
 */
package jp.telbevo.reader.model;

public class SystemVersionModel implements BookReaderModel
{
	/**
	 * Strings start empty and the level starts at 0, so a default-constructed model returns ""
	 * rather than null.
	 */
	private String   latestVersion ="";
	private int      updateLevel   = 0 ;
	private String   releaseNote   ="";
	private String   url           ="";

	public SystemVersionModel()
	{
		
	}
	
	public SystemVersionModel(String latestVersion,int updateLevel,String releaseNote,String url)
	{
		setLatestVersion(latestVersion);
		setUpdateLevel(updateLevel);
		setReleaseNote(releaseNote);
		setUrl(url);
	}
	
	public String getReleaseNote()
	{
		return releaseNote;
	}
	public int getUpdateLevel()
	{
		return updateLevel;
	}
	public String getUrl()
	{
		return url;
	}
	/**
	 * Reads the value set by setLatestVersion; the getter and setter names differ.
	 */
	public String getVersion()
	{
		return latestVersion;
	}
	public void setLatestVersion(String latestVersion)
	{
		this.latestVersion = latestVersion;
	}
	public void setReleaseNote(String releaseNote)
	{
		this.releaseNote = releaseNote;
	}
	public void setUpdateLevel(int updateLevel)
	{
		this.updateLevel = updateLevel;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	


	
	
}
