/*
 * Gathers basic CPU facts on Linux or Android. populateInfo() reads /proc/cpuinfo once into a
 * string, then works out the core count, maximum frequency and NEON support from that string and
 * from sysfs, and stores them in the public fields. The core count prefers the "cpu cores" field
 * and falls back to counting cpuN directories under /sys/devices/system/cpu/. toString() and
 * toJSONString() only format the fields, so they show the defaults 1, 0 and false until
 * populateInfo() has run.
 */
package dorsafen.nmp.sdk.info;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import dorsafen.nmp.sdk.NMPLog;

public class DeviceCPU {
	
	private static final String TAG = "DeviceCPU";
	
	private String mCpuInfoPath = "/proc/cpuinfo";
	private String mCpuMaxFrequency = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	private String mSysDevicesCpuDir = "/sys/devices/system/cpu/";
	
	/**
	 * Both flags are fixed when the object is built, from the JVM's os.arch property: the first
	 * needs exactly "i686", the second matches any value containing "x86", such as "x86_64".
	 */
	private boolean mOS_ARCH_i686 = System.getProperty("os.arch").contentEquals("i686");
	private boolean mOS_ARCH_x86 = System.getProperty("os.arch").contains("x86");
	
	//raw data are stored in member variables
	public int 	cores = 1;
	public float frequency = 0;
	public boolean neon = false;

	@Override
	public String toString() {
		String result = "DeviceCPU : \n";
		result += "cores : '" + cores + "'\n";
		result += "frequency : '" + frequency + "'\n";
		result += "neon : '" + neon + "'\n";
		
		return result;
	}
	
	/**
	 * Numbers and the boolean are written unquoted, e.g. {"cores":4,"frequency":1.8,"neon":true}.
	 */
	public String toJSONString() {
		String result = "{";
		result += "\"cores\":" + cores + ",";
		result += "\"frequency\":" + frequency + ",";
		result += "\"neon\":" + neon + "}";
		
		return result;
	}
	
	public void populateInfo() {
		String cpuInfo = readCPUinfo(mCpuInfoPath);

		cores = getCpuCores(cpuInfo);
		// The file value is divided by one million, so 1800000 becomes 1.8; a missing or
		// unreadable file gives 0.
		frequency = (float)getCpuFrequency(mCpuMaxFrequency) / 1000000;
	
		neon = getCpuNeon(cpuInfo);
	}
	
	/**
	 * Returns the whole file with every line ended by a newline, or an empty string if the file is
	 * absent; getCPUInfoField finds the end of a value by searching for that newline.
	 */
	private String readCPUinfo(String file)	{
		String result = "";
		if (new File(file).exists()) {
			try	{
				BufferedReader brCpuInfo = new BufferedReader(new FileReader(new File(file)));
				String aLine;
				while ((aLine = brCpuInfo.readLine()) != null) {
					result += aLine + "\n";
				}
				brCpuInfo.close();
			} catch (IOException ex) {
				NMPLog.e(TAG, " io exception-->> " +  ex.toString() + ", please check... ");
			}
		}
        return result;
	}
	
	/**
	 * A result of 0 means the "cpu cores" field was missing or empty, so the count falls back to
	 * the cpuN directories.
	 */
	private int getCpuCores(String cpuInfo) {
        int retVal = getCpuPhysicalCores(cpuInfo);
        if (retVal == 0)
        	retVal =  getCpuLogicCores(mSysDevicesCpuDir);
        return retVal;
	}
	
	private int getCpuFrequency(String filePath) {
		int retVal = 0;
        String result = "";
  
		if (new File(filePath).exists()) {
			try	{
				BufferedReader brCpuInfo = new BufferedReader(new FileReader(new File(filePath)));
				String aLine;
				while ((aLine = brCpuInfo.readLine()) != null) {
					// Lines are joined with no separator so that a single-line value parses as one
					// integer.
					result +=  aLine;
				}
				brCpuInfo.close();
			} catch (IOException ex) {
				NMPLog.e(TAG, " io exception-->> " +  ex.toString() + ", please check... ");
			}
		}
		if (result != null && !result.isEmpty()) {
			try {
				retVal = Integer.parseInt(result);
			} catch (NumberFormatException ex) {
				NMPLog.e(TAG, " max frequency format exception, please check...-->> " + result);
				NMPLog.e(TAG, ex.getMessage());
			}
		}
		NMPLog.d(TAG, " Frequency -->> " +  retVal);
		return retVal;
	}
	
	/**
	 * On x86 the result is always false; elsewhere it is true only when the architecture field
	 * exists and the Features line contains "neon".
	 */
	private boolean getCpuNeon(String cpuInfo) {
	      boolean retVal = false;
	      NMPLog.v(TAG, "Enter");

	      String cpuArchitecture = getCPUInfoField(cpuInfo, "CPU architecture");
	      String cpuFeature = getCPUInfoField(cpuInfo, "Features");

	      if (mOS_ARCH_i686 || mOS_ARCH_x86) {
	    	  if (cpuArchitecture != null) {
	    		  if (cpuArchitecture.startsWith("7")){
	    			  NMPLog.d(TAG, "Leave with x86 and v7... ");
		    	  }
		    	  else {
		    		  NMPLog.d(TAG, "Leave with x86 architecture... ");
		    		  retVal = false;
		    	  }
	    	  }
	    	  else {
	    		  NMPLog.e(TAG, "Leave with arch info is null ,x86 architecture... ");
	    		  retVal = false;
	    	  }

	      } else {
	    	  if (cpuArchitecture == null) {
		    	NMPLog.e(TAG, "Leave with arch info is null, not x86 architecture... ");
	    		return false;
	    	  }
	    	  else {
	    		  retVal = cpuFeature.contains("neon");
	    		  NMPLog.v(TAG, "Leave with  " + retVal);
	    	  }
	      }
 
	      return retVal;
	}
	

	
	private String getCPUInfoField(String cpuInfo, String fieldName) {
        // Matches a line such as "cpu cores\t: 4", trying the tab form first and then "cpu cores:
        // 4". The value is the text after the separator up to the next newline, here "4". Returns
        // null when neither form is found.
        String findStr = "\n" + fieldName + "\t: ";
        int stringStart = cpuInfo.indexOf(findStr);
        if (stringStart < 0) {
            findStr = "\n" + fieldName + ": ";
            stringStart = cpuInfo.indexOf(findStr);
            if (stringStart < 0)
            	return null;
        }
        
        int start = stringStart + findStr.length();
        int end  = cpuInfo.indexOf("\n", start);
        
        return  cpuInfo.substring(start, end);
	}
	
	private int getCpuPhysicalCores(String cpuInfo)
	{
        int retVal = 0;
        String cores = getCPUInfoField(cpuInfo, "cpu cores");

		NMPLog.d(TAG, "cpu cores -->> [" +  cores + "]");
		// A missing or empty field leaves 0, but a value that is present and not a number yields
		// 1.
		if (cores != null && !cores.isEmpty()) {
			try {
				retVal = Integer.parseInt(cores);
			} catch (NumberFormatException ex) {
				NMPLog.e(TAG, " error cpu cores format -->> " +  cores);
				NMPLog.e(TAG, ex.getMessage());
				retVal = 1;
			}
		}
	    return retVal;
	}
	
	private int getCpuLogicCores(String filePath) {
		class CpuFilter implements FileFilter {

	        @Override
	        public boolean accept(File xPathname) {

	            // Only cpuN entries match. Entries such as cpufreq or cpuidle are not
	            // counted.
	            if (Pattern.matches("cpu[0-9]+", xPathname.getName())) {

	                return true;
	            }
	            return false;
	        }
	    }
        
	    // Any exception here, including one from a directory that cannot be listed, makes the
	    // count default to 1.
	    try {
	        // Get directory containing CPU info
	        File dir = new File(filePath);
	        // Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuFilter());
	        NMPLog.d(TAG, "Logic CPU Count: " + files.length);
	        // Return the number of cores (virtual CPU devices)
	        return files.length;

	    } catch(Exception e) {
	        // Print exception
	        NMPLog.e(TAG, "CPU Count: Failed." + e.getMessage());
	        // Default to returning 1 core
	        return 1;
	    }
	}
}
