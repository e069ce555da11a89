/*
 * Creates CalcSettings parts for the document framework, either with default values or from a
 * saved XML element, under the tag name CalcSettings.name. fromXML reverses CalcSettings.toXML. It
 * rebuilds the constraint, k-of-n and degradation lists from child elements, then reads scalar
 * settings from attributes, writing straight into the package-private fields. Groups of attributes
 * sit in separate try blocks, so a missing or malformed value resets only its own group to
 * fallback values. Any failure outside those blocks ends reading and returns the part as filled so
 * far.
 */
package de.jalberex.cosyra.calculation;

import de.jalberex.AppFramework.DocumentPart;
import de.jalberex.AppFramework.DocumentPartFac;
import de.jalberex.util.IntList;
import de.jalberex.util.IntListList;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CalculationSettingsFac implements DocumentPartFac
{
    
    static final long serialVersionUID = 1;
    public CalculationSettingsFac() 
    {
    }
    
    public String getTagName()
    {
        return CalcSettings.name;
    }
    
    public Class getPartClass()
    {
        return CalcSettings.class;
    }
    
    public DocumentPart createPart()
    {
        return new CalcSettings();
    }
    
    public DocumentPart fromXML(Element ele)
    {
        // Starts from the constructor defaults, so any setting that is not reached keeps its
        // default.
        CalcSettings rpt = new CalcSettings();
        
        try
        {
            // initialize lists
            rpt.logConstraints = new IntListList();
            rpt.perfDegradationevent = new IntList();
            rpt.perfDegradationpercent = new ArrayList<Double>();
            rpt.kofnlist=new ArrayList<IntListList>();
            rpt.maintTimes=new double[26];
            rpt.checkTimes=new double[26];
            
            // read logical constraints
            NodeList LCNodelist = ele.getElementsByTagName("LogicalConstraint");
            // getElementsByTagName searches all descendants, not only direct children. Each
            // element's logcons text is split on spaces into one IntList.
            for( int i = 0; i < LCNodelist.getLength(); i++ )
            {
                Element sn = (Element)LCNodelist.item( i );
                String logc = sn.getAttribute("logcons");
                IntList lc=new IntList(logc," ");
                rpt.logConstraints.add(lc);
            }
            
            // read kofn
            NodeList KofNNodelist = ele.getElementsByTagName("KofNList");
            for( int i = 0; i < KofNNodelist.getLength(); i++ )
            {
                Element sn = (Element)KofNNodelist.item( i );
                String kofnl = sn.getAttribute("kofn");
                // Parsed with the same space and comma separators that toXML wrote.
                IntListList kofn=new IntListList(kofnl," ",",");
                rpt.kofnlist.add(kofn);
            }
            
            // read performance degradation
            NodeList PDegNodelist = ele.getElementsByTagName("PerformanceDegradation");
            for( int i = 0; i < PDegNodelist.getLength(); i++ )
            {
                Element sn = (Element)PDegNodelist.item( i );
                String pdegev = sn.getAttribute("event");
                String pdegpe = sn.getAttribute("percent");
                // parseInt and parseDouble throw on empty or malformed text. That exception leaves
                // for the outer catch and stops reading the rest of the element.
                rpt.perfDegradationevent.add(Integer.parseInt(pdegev));
                rpt.perfDegradationpercent.add(Double.parseDouble(pdegpe));
            }
            
            // read time from XML
            rpt.time=new double[3];
                // If any of the three attributes is missing or not a number, all three fall back
                // to 1, not just the bad one.
                try
            {
                rpt.time[0] = Double.parseDouble(ele.getAttribute("Tmin"));
                rpt.time[1] = Double.parseDouble(ele.getAttribute("Tstep"));
                rpt.time[2] = Double.parseDouble(ele.getAttribute("Tmax"));
            }
            catch (Exception e2)
            {
                rpt.time[0] = 1; rpt.time[1] = 1; rpt.time[2] = 1;
            }
            
            rpt.systemids = new IntList( ele.getAttribute( "Systems" ), "," );
            
            // Boolean.valueOf gives false for a missing attribute (empty string) or any text other
            // than "true" in any case, so these lines do not throw.
            rpt.keeppaths = Boolean.valueOf(ele.getAttribute("KeepPaths"));
            rpt.failprop = Boolean.valueOf(ele.getAttribute("FailProp"));
            rpt.logCon = Boolean.valueOf(ele.getAttribute("LogicalConst"));
            rpt.kofn = Boolean.valueOf(ele.getAttribute("KofN"));
            rpt.marginalImp = Boolean.valueOf(ele.getAttribute("MarginalImp"));
            
            // Only the parseDouble in this group can throw. If RedStructImpMaxF is absent, the
            // catch resets every value in the group, including flags already read, and
            // showTimeSteps falls back to true.
            try
            {
                rpt.redStructImp = Boolean.valueOf(ele.getAttribute("RedStructImp"));
                rpt.competImp = Boolean.valueOf(ele.getAttribute("CompetImp"));
                rpt.redStructImpMaxF=Double.parseDouble(ele.getAttribute("RedStructImpMaxF"));
                rpt.showTimeSteps = Boolean.valueOf(ele.getAttribute("ShowTimeSteps"));
                rpt.syncChecksTimeSteps = Boolean.valueOf(ele.getAttribute("SyncChecksTimeSteps"));
                rpt.missionMode = Boolean.valueOf(ele.getAttribute("MissionMode"));
            }
            catch (Exception e2)
            {
                rpt.redStructImp = false; 
                rpt.competImp = false;
                rpt.redStructImpMaxF=0.00001;
                rpt.showTimeSteps = true;
                rpt.syncChecksTimeSteps = true;
                rpt.missionMode = true;
            }
            
                        
            rpt.perfDeg = Boolean.valueOf(ele.getAttribute("PerformanceDeg"));
            rpt.mincuts = Boolean.valueOf(ele.getAttribute("MinimalCuts"));
            
            try
            {
                rpt.logsizelimitM=Double.parseDouble(ele.getAttribute("LogSizeLimitM"));
            }
            catch (Exception e2)
            {
                rpt.logsizelimitM=5.0;
            }
            
            try
            {
                // If either level fails to parse, both go back to 1.
                rpt.logLevel=Integer.parseInt(ele.getAttribute("LogLevel"));
                rpt.resultLevel=Integer.parseInt(ele.getAttribute("ResultLevel"));
            }
            catch (Exception e2)
            {
                rpt.logLevel=1;
                rpt.resultLevel=1;
            }
            
            // If the MaintenanceTimes or CheckTimes element is missing, item(0) is null and
            // getAttribute on it throws; a missing T_i attribute throws too. In either case both
            // flags become false, slots parsed before the failure keep their values, and the later
            // slots stay 0.
            try
            {
                rpt.maintenance = Boolean.valueOf(ele.getAttribute("Maintenance"));
                rpt.checks = Boolean.valueOf(ele.getAttribute("Checks"));
                
                Node MTNode=ele.getElementsByTagName("MaintenanceTimes").item( 0 );
                for(int i=0; i<rpt.maintTimes.length;i++)
                {
                    String Mtime=((Element)MTNode).getAttribute("T_"+Integer.toString(i));
                    rpt.maintTimes[i]=Double.parseDouble(Mtime);
                }
                
                Node CTNode=ele.getElementsByTagName("CheckTimes").item( 0 );
                for(int i=0; i<rpt.checkTimes.length;i++)
                {
                    String Ctime=((Element)CTNode).getAttribute("T_"+Integer.toString(i));
                    rpt.checkTimes[i]=Double.parseDouble(Ctime);
                }
            }
            catch (Exception e2)
            {
                rpt.maintenance = false;
                rpt.checks = false;
            }
            
            try
            {
                // The fallbacks here are 1 and 10, not the constructor's 100000.
                rpt.stCheckTime=Double.parseDouble(ele.getAttribute("stdCheckTime"));
                rpt.stMaintTime=Double.parseDouble(ele.getAttribute("stdMaintTime"));
            }
            catch (Exception e2)
            {
                rpt.stCheckTime=1;
                rpt.stMaintTime=10;
            }
        }
        
        catch( Exception e ) 
        {
        }
        
        // Returns a part in every case, even when reading stopped early.
        return rpt;
    }
    
}
