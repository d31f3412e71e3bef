/*
 * Chooses a FaxService by walking SERVICE_PRIORITY in order, calling each named static method of
 * this class by reflection and returning the first service whose checks pass. The three lookups
 * differ only in their filters: availability alone; availability plus a matching interactive flag;
 * or both of those plus a real-service check, which also skips rows flagged "0". An exception from
 * reflection or construction ends the search with null, as does finding no match.
 */
package fax;

import zenderen.Gui;

public class FaxServiceFactory {
	
	/**
	 * Each row holds a factory method name and a flag, and row order sets priority. Only
	 * getRealFaxService reads the flag. getMethod finds only public methods, so each name must be
	 * a public static no-argument method of this class.
	 */
	private static final String[][] SERVICE_PRIORITY = {
		{"getTobitFaxService", "1"}
	}; 
		
	public static FaxService getFaxService() {
		try {
			for (String[] methodName : SERVICE_PRIORITY) {
				// invoke(null) needs no instance because the named method is static.
				FaxService service = (FaxService) FaxServiceFactory.class.getMethod(methodName[0]).invoke(null);
				if (service.isAvailable()) {
					return service;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static FaxService getFaxService(boolean interactive) {
		try {
			for (String[] methodName : SERVICE_PRIORITY) {
				FaxService service = (FaxService) FaxServiceFactory.class.getMethod(methodName[0]).invoke(null);
				if (service.isAvailable() && service.isInteractive() == interactive) {
					return service;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public static FaxService getRealFaxService(boolean interactive) {
		try {
			for (String[] methodName : SERVICE_PRIORITY) {
				if (methodName[1].equals("0")) continue; // Ignore this FaxService
				FaxService service = (FaxService) FaxServiceFactory.class.getMethod(methodName[0]).invoke(null);
				if (service.isAvailable() && service.isInteractive() == interactive && service.isRealFaxService()) {
					return service;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static FaxService getTobitFaxService() {
		String faxDirectoryName = "";
		String idUserName = Gui.getOptions().tobitFaxOwner;
		
		if (idUserName == null) {
			// When no owner is configured, the system user name is used instead; either way it is
			// lowercased below.
			idUserName = System.getProperty("user.name");
		}
		
		faxDirectoryName = Gui.getOptions().tobitDebugFolder;
		// A non-blank debug folder turns on debug mode and becomes the fax folder. For example, "
		// " trims to empty, so the regular tobitFaxFolder is used.
		boolean debugMode = faxDirectoryName != null && faxDirectoryName.trim().length() > 0;
		
		if (!debugMode ) {
			faxDirectoryName = Gui.getOptions().tobitFaxFolder;
		}
		
		// A null folder name leaves the service without a target folder, so isAvailable returns
		// false and the lookups skip it.
		TobitFaxService result = new TobitFaxService(
				faxDirectoryName,
				Gui.getOptions().tobitFaxControlFileExtension,
				idUserName.toLowerCase());
		
        result.setFaxNumberOverride(Gui.getOptions().tobitFaxNumberOverride);
        result.setDebugMode(debugMode);
		
		return result;
	}


}
