/*
 * Keeps two static settings, a file resolver and a working directory name, that every caller
 * shares and can read or replace through the paired getters and setters.
 */
package pl.edu.agh.fslab.ner;

public final class FslabNerUtils {
	/**
	 * The default is an anonymous subclass of NerFileResolver that overrides nothing.
	 */
	private static FileResolver fileResolver = new NerFileResolver() { };
	private static String workingDirectory = "workdir";
	
	public static FileResolver getResolver() {
		return fileResolver;
	}

	public static void setResolver(FileResolver fileResolver) {
		FslabNerUtils.fileResolver = fileResolver;
	}

	public static String getWorkingDirectory() {
		return workingDirectory;
	}

	public static void setWorkingDirectory(String workingDirectory) {
		FslabNerUtils.workingDirectory = workingDirectory;
	}

	public static String[] nullStringArray() { return null; }
}
