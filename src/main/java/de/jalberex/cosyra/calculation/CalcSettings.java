/*
 * Holds the settings for a calculation run and writes them to XML. The settings are the time grid,
 * the system ids, boolean switches for the optional calculations, logical and k-of-n constraint
 * lists, performance degradation pairs, and indexed maintenance and check intervals. The fields
 * are package-private, so CalculationSettingsFac fills them directly when reading XML, while other
 * code uses the getters and setters. toXML puts list data into child elements and scalar settings
 * into attributes of the given parent element, and fromXML reads the same names back.
 */
package de.jalberex.cosyra.calculation;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.AppFramework.PersistantDocumentPart;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListList;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CalcSettings implements PersistantDocumentPart
{
    
    // data
    
    double[] time;
    IntList systemids;
    boolean keeppaths;
    boolean failprop;
    boolean logCon;
    boolean kofn;
    boolean marginalImp; //marginal importance
    boolean redStructImp=false; //reduced structure importance
    boolean competImp=false; //competitive importance
    boolean perfDeg;
    boolean mincuts;
    boolean showTimeSteps=false;
    boolean syncChecksTimeSteps=true;
    boolean missionMode=true;
    
    boolean maintenance;
    boolean checks;
    
    /**
     * Written and read as the RedStructImpMaxF attribute. The constructor does not reassign it, so
     * this initializer is its default.
     */
    double redStructImpMaxF=0.00001;
    
    IntListList logConstraints;
    
    ArrayList<IntListList> kofnlist;
    
    /**
     * Parallel to perfDegradationpercent: entry i of each list forms one pair. The add, set and
     * remove methods change both lists at the same index, so their lengths stay equal.
     */
    IntList perfDegradationevent; 
    
    List<Double> perfDegradationpercent; // one value per entry of perfDegradationevent
    
    /**
     * Log size limit, stored as LogSizeLimitM. The constructor sets 5.0 and fromXML falls back to
     * 5.0.
     */
    double logsizelimitM;
    
    /**
     * The constructor and fromXML both allocate 26 entries, so valid indices are 0 to 25. Index -1
     * in the accessors selects stMaintTime instead.
     */
    double maintTimes[]; // 25 max.
    double checkTimes[];
    /**
     * Standard intervals, used when the accessors get index -1. stCheckTime is replaced by the
     * time step while syncChecksTimeSteps is set.
     */
    double stCheckTime;
    double stMaintTime;
    int logLevel=1;
    int resultLevel=1;
    
    /**
     * Tag name under which this part is stored. CalculationSettingsFac returns it from getTagName.
     */
    public static final String name = "raCalculationSettings";
    
    public String getName() {
        return name;
    }
    
    public void initDependencies(de.jalberex.AppFramework.AppDocument document)
    {

    }
    
    /**
     * Defaults: a one-point time grid at 1, fail propagation on, mission mode on, checks synced to
     * time steps, all other switches off, empty lists, standard intervals of 100000, and all 26
     * maintenance and check times at 0.0.
     */
    public CalcSettings()
    {
        keeppaths = false;
        failprop = true;
        time=new double[3];
        time[0]=1;
        time[1]=1;
        time[2]=1;
        
        marginalImp=false;
        redStructImp=false;
        competImp=false;
        
        systemids = new IntList();
        logCon=false;
        kofn=false;
        perfDeg=false;
        mincuts=false;
        
        showTimeSteps=false;
        syncChecksTimeSteps=true;
        missionMode=true;
        
        logLevel=1;
        resultLevel=1;
        
        logConstraints = new IntListList();
        kofnlist = new ArrayList<IntListList>();
        perfDegradationevent=new IntList();
        perfDegradationpercent=new ArrayList<Double>();
        logsizelimitM=5.0;
        maintTimes=new double[26]; // index 25 is max.
        checkTimes=new double[26]; // index 25 is max.
    
        stCheckTime=100000;
        stMaintTime=100000;
    }
    
    /**
     Serialisierung
     */
    public void toXML( Document doc, Element parent )
    {
        // Each logical constraint becomes one element with its ids joined by spaces. For example,
        // ids 3 and 7 give logcons="3 7 " with a trailing space.
        for(int i=0; i<logConstraints.size(); i++)
        {
            IntList logc=logConstraints.get(i);
            Element el = doc.createElement( "LogicalConstraint" );
            
            String logconstraint="";
            for(int j=0;j<logc.size();j++)
            {
                logconstraint=logconstraint + Integer.toString(logc.get(j)) + " ";
            }
            el.setAttribute( "logcons", logconstraint );
            parent.appendChild( el );
        }
        
        for(int i=0; i<kofnlist.size(); i++)
        {
            IntListList kofn=kofnlist.get(i);
            Element el = doc.createElement( "KofNList" );
            // The text uses the same space and comma separators that fromXML splits on.
            el.setAttribute( "kofn",kofn.toString(" ",",") );
            parent.appendChild( el );
        }
        
        // One element per pair, read by index from both parallel lists.
        for(int i=0; i<perfDegradationevent.size(); i++)
        {
            Element el = doc.createElement( "PerformanceDegradation" );
            el.setAttribute( "event", Integer.toString(perfDegradationevent.get(i)) );
            el.setAttribute( "percent", Double.toString(perfDegradationpercent.get(i)) );
            parent.appendChild( el );
        }
        
        // All 26 slots are written as T_0 to T_25, zeros included, because fromXML reads exactly
        // that many attributes and falls back if any is missing.
        Element el = doc.createElement( "MaintenanceTimes" );
        for(int i=0; i<maintTimes.length; i++)
        {
            el.setAttribute( "T_"+Integer.toString(i), Double.toString(maintTimes[i]) );
        }
        parent.appendChild( el );
        el = doc.createElement( "CheckTimes" );
        for(int i=0; i<checkTimes.length; i++)
        {
            el.setAttribute( "T_"+Integer.toString(i), Double.toString(checkTimes[i]) );
        }
        parent.appendChild( el );
        
        // Scalar settings go on the parent element itself rather than on child elements.
        parent.setAttribute( "Tmin", Double.toString(time[0]) );
        parent.setAttribute( "Tstep", Double.toString(time[1]) );
        parent.setAttribute( "Tmax", Double.toString(time[2]) );
        
        parent.setAttribute( "ShowTimeSteps", Boolean.toString(showTimeSteps) );
        parent.setAttribute( "SyncChecksTimeSteps", Boolean.toString(syncChecksTimeSteps) );
        parent.setAttribute( "MissionMode", Boolean.toString(missionMode) );
        
        // Ids are joined with a trailing comma, so ids 2 and 5 give "2,5,". fromXML splits this
        // text on commas.
        String sysids = new String();
        for(int i=0; i<systemids.size(); i++)
            sysids += Integer.toString(systemids.get(i))+",";
        parent.setAttribute( "Systems", sysids );
        
        parent.setAttribute( "stdCheckTime", Double.toString(stCheckTime) );
        parent.setAttribute( "stdMaintTime", Double.toString(stMaintTime) );
        
        parent.setAttribute( "KeepPaths", Boolean.toString(keeppaths) );
        parent.setAttribute( "FailProp", Boolean.toString(failprop) );
        parent.setAttribute( "LogicalConst", Boolean.toString(logCon) );
        parent.setAttribute( "KofN", Boolean.toString(kofn) );
                
        parent.setAttribute( "MarginalImp", Boolean.toString(marginalImp) );
        
        parent.setAttribute( "RedStructImp", Boolean.toString(redStructImp) );
        parent.setAttribute( "CompetImp", Boolean.toString(competImp) );
        parent.setAttribute( "RedStructImpMaxF", Double.toString(redStructImpMaxF) );
        
        parent.setAttribute( "PerformanceDeg", Boolean.toString(perfDeg) );
        parent.setAttribute( "MinimalCuts", Boolean.toString(mincuts) );
        
        parent.setAttribute( "Maintenance", Boolean.toString(maintenance) );
        parent.setAttribute( "Checks", Boolean.toString(checks) );
        
        parent.setAttribute( "LogSizeLimitM", Double.toString(logsizelimitM) );
        
        parent.setAttribute( "LogLevel", Integer.toString(logLevel) );
        parent.setAttribute( "ResultLevel", Integer.toString(resultLevel) );
        
    }
    
    public boolean isLogCon()
    {
        return logCon;
    }
    
    public IntListList getLogConstraints()
    {
        return logConstraints;
    }
    
    public boolean isMarginalImp()
    {
        return marginalImp;
    }
    
    public boolean isPerfDeg()
    {
        return perfDeg;
    }
    
    public int getPerfDegradationEvent(int i) //0 based
    {
        return perfDegradationevent.get(i);
    }
    
    public double getPerfDegradationPercent(int i) //0 based
    {
        return perfDegradationpercent.get(i);
    }
    
    public double[] getTime()
    {
        return time;
    }
    
    /**
     * Expands the time settings into the points Tmin, Tmin+Tstep, and so on, ending on Tmax. The
     * count is ceil((Tmax-Tmin)/Tstep)+1. With Tmin 1, Tstep 2 and Tmax 6 this is ceil(2.5)+1 = 4,
     * giving 1, 3, 5 and 6. With Tmax below Tmin, for example 5, 1 and 2, the count is -2 and only
     * Tmin is returned.
     */
    public double[] getTimeArray()
    {
        int length=(int)Math.ceil((time[2]-time[0])/time[1])+1;
        if(length<1)
        {
            double[] ret=new double[1];
            ret[0]=time[0];
            return ret;
        }
        double[] ret=new double[length];
        double Tcur=time[0];
        for(int i=0;i<ret.length;i++)
        {
            ret[i]=Tcur;
            Tcur+=time[1];
        }
        // Replaces the last computed point (7 in the example above) so the grid ends exactly on
        // Tmax even when the step does not divide the range.
        ret[ret.length-1]=time[2];
        return ret;
    }
    
    /**
     * Expects at least three entries in the same order as time. Only positive entries are copied,
     * so 0 or a negative value leaves that setting unchanged.
     */
    public void setTime(double[] t)
    {
        if(t[0]>0)
            time[0]=t[0];
        if((t[1]>0))
            time[1]=t[1];
        if(t[2]>0)
            time[2]=t[2];
    }
    
    public void setLogCon(boolean l)
    {
        logCon=l;
    }
    
    public void setLogConstraints(IntListList logcon)
    {
        logConstraints=logcon;
    }
    
    public void setMarginalImp(boolean m)
    {
        marginalImp=m;
    }
    
    public void setPerfDeg(boolean pd)
    {
        perfDeg=pd;
    }
    
    /**
     * Replaces the pair at position i in both lists. The index must already exist in each list.
     */
    public void setPerfDegradation(int i, int perfdegevent, double perfdegpercent) 
    {
        perfDegradationevent.set(i,perfdegevent);
        perfDegradationpercent.set(i,perfdegpercent);
    }
    
    public void addPerfDegradation(int perfdegevent, double perfdegpercent) 
    {
        perfDegradationevent.add(perfdegevent);
        perfDegradationpercent.add(perfdegpercent);
    }
    
    public int getPerfDegradationSize()
    {
        return perfDegradationevent.size();
    }
    
    /**
     * Removes the pair from both lists together. On the Double list, remove(int) removes by
     * position, not by value.
     */
    public void removePerfDegradation(int index)
    {
        perfDegradationevent.removeByIndex(index);
        perfDegradationpercent.remove(index);
    }

    public IntList getSystemids() {
        return systemids;
    }    
    
    public void setSystemids(IntList sysids) {
        systemids = sysids;
    }
    
    public double getLogSizeLimitM()
    {
        return logsizelimitM;
    }
    
    public void setLogSizeLimitM(double logsizelimitM_)
    {
        logsizelimitM=logsizelimitM_;
    }
    
    public boolean isFailprop() {
        return failprop;
    }
    
    public boolean isKeeppaths() {
        return keeppaths;
    }
    
    public boolean isMincuts() {
        return mincuts;
    }
    
    public void setFailprop(boolean failprop_) {
        failprop=failprop_;
    }

    public void setKeeppaths(boolean keeppaths_) {
        keeppaths=keeppaths_;
    }

    public void setMincuts(boolean mincuts_) {
        mincuts=mincuts_;
    }
    
    public boolean isKofN() {
        return kofn;
    }
    
    public void setKofN(boolean kofn_) {
        kofn=kofn_;
    }
    
    public IntListList getKofN(int index) {
        return kofnlist.get(index);
    }
    
    public void setKofN(int index, IntListList _kofn) {
        kofnlist.set(index, _kofn);
    }
    
    public void addKofN(IntListList _kofn) {
        kofnlist.add(_kofn);
    }
    
    public void removeKofN(int index) {
        kofnlist.remove(index);
    }
    
    public int getKofNSize() {
        return kofnlist.size();
    }
    
    public boolean isChecks() {
        return checks;
    }
    
    public void setChecks(boolean checks_) {
        checks=checks_;
    }
    
    public boolean isMaintenance() {
        return maintenance;
    }
    
    public void setMaintenance(boolean maintenance_) {
        maintenance=maintenance_;
    }
    
    /**
     * Index -1 with a positive value sets the standard interval. Index -1 with a non-positive
     * value, any other index outside 0 to 25, or a value that is not positive (NaN included,
     * because of !(Tm>0)) throws IllegalArgumentException.
     */
    public void setMaintenanceTime(int index,double Tm)
    {
        if(index==-1 && Tm>0) //setting standard time
        {
            stMaintTime=Tm;
        }
        else if(index<0 || index>=maintTimes.length || !(Tm>0))
            throw new IllegalArgumentException();
        else
            maintTimes[index]=Tm;
    }
    
    /**
     * Uses the same index selection as setMaintenanceTime, but an invalid index or a non-positive
     * value is ignored without any exception.
     */
    public void setCheckTime(int index,double Tc)
    {
        if(index==-1 && Tc>0) //setting standard time
        {
            stCheckTime=Tc;
        }
        else if(index>=0 && index<checkTimes.length && Tc>0)
            checkTimes[index]=Tc;
    }
    
    public double getMaintenanceTime(int index)
    {
        if(index==-1) //standard time
        {
            return stMaintTime;
        }
        else if(index<0 || index>=maintTimes.length)
            throw new IllegalArgumentException();
        else
            return maintTimes[index];
    }
    
    /**
     * For index -1 this returns the standard interval, or the time step time[1] while
     * syncChecksTimeSteps is set. For example, with step 2 and stCheckTime 100000 it returns 2.
     */
    public double getCheckTime(int index)
    {
        if(index==-1) //standard time
        {
            if(syncChecksTimeSteps)
                return time[1];
            return stCheckTime;
        }
        else if(index<0 || index>=checkTimes.length)
            throw new IllegalArgumentException();
            else
                return checkTimes[index];
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getResultLevel() {
        return resultLevel;
    }

    public void setResultLevel(int resultLevel) {
        this.resultLevel = resultLevel;
    }

    public boolean isCompetImp() {
        return competImp;
    }

    public void setCompetImp(boolean competImp) {
        this.competImp = competImp;
    }

    public boolean isRedStructImp() {
        return redStructImp;
    }

    public void setRedStructImp(boolean redStructImp) {
        this.redStructImp = redStructImp;
    }

    public double getRedStructImpMaxF() {
        return redStructImpMaxF;
    }

    public void setRedStructImpMaxF(double redStructImpMaxF) {
        this.redStructImpMaxF = redStructImpMaxF;
    }

    public boolean isShowTimeSteps() {
        return showTimeSteps;
    }

    public void setShowTimeSteps(boolean showTimeSteps) {
        this.showTimeSteps = showTimeSteps;
    }

    public boolean isSyncChecksTimeSteps() {
        return syncChecksTimeSteps;
    }

    public void setSyncChecksTimeSteps(boolean syncChecksTimeSteps) {
        this.syncChecksTimeSteps = syncChecksTimeSteps;
    }

    public boolean isMissionMode() {
        return missionMode;
    }

    public void setMissionMode(boolean missionMode) {
        this.missionMode = missionMode;
    }
    
}
