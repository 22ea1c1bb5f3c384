package fendelor.util;

public class Version {
	/**
	 * Hauptversion * 10 + Nebenversion.
	 */
	public int mMaster;
	public int mUpdate;
	public int mBugfix;

    public Version(String str_version){
        this.init(str_version);
    }

    private void init(String str_version){
        if(str_version !=null) {
            String[] str_parts= StringHelper.split(str_version,'.',4);
            // Null or fewer than two parts leaves every field 0; a non-numeric part makes
            // Integer.valueOf throw NumberFormatException.
            if(str_parts.length>=2) this.mMaster = Integer.valueOf(str_parts[0]) * 10 + Integer.valueOf(str_parts[1]);
            if(str_parts.length>=3) this.mUpdate = Integer.valueOf(str_parts[2]);
            if(str_parts.length>=4) this.mBugfix = Integer.valueOf(str_parts[3]);
        }
    }

    public boolean isZero() {
        return this.mMaster ==0 && this.mUpdate ==0 && this.mBugfix ==0;
    }


    public boolean hasMasterChanged(Version ver){
        return this.mMaster !=ver.mMaster;
    }

    public boolean hasUpdateChanged(Version ver){
        return this.mUpdate !=ver.mUpdate;
    }

    public boolean hasBugfixChanged(Version ver){
        return this.mBugfix !=ver.mBugfix;
    }
}
