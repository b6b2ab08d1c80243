import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launches honk.x2.modding.GalaxyEditor in a separate JVM and copies its standard output
 * and error output to log files.
 */
public class GalaxyEditor extends Thread
	{
	public static void main(String[] args) throws IOException
		{
		// The working directory comes first; every later entry is prefixed with the path
		// separator.
		String classpath = ".";

		String cp = System.getProperty("java.class.path");
		if (cp != null && ! cp.equals(""))
			{
			classpath += (System.getProperty("path.separator") + cp);
			}

		cp = System.getProperty("MYCLASSPATH");
		if (cp != null && ! cp.equals(""))
			{
			classpath += (System.getProperty("path.separator") + cp);
			}

		classpath += getJars();

		start(classpath);
		}

	/**
	 * Collects all .jar files below the given directory recursively, plus every directory
	 * that contains a "honk" subdirectory.
	 */
	private static List getJars(File dir)
		{
		List files = new ArrayList();

		final File[] fileList = dir.listFiles();
		// Null means the path is not a readable directory; it contributes nothing.
		if (fileList == null)
			{
			return files;
			}
		for (int i = 0; i < fileList.length; i++)
			{
			if (fileList[i].isDirectory())
				{
				final List subFiles = getJars(fileList[i]);
				files.addAll(subFiles);

				// The parent is listed after the jars found inside its honk subdirectory.
				if (fileList[i].getName().equals("honk"))
					{
					// The directory holding the honk package is a classpath root.
					files.add(dir.getPath());
					}
				}
			else
				{
				if (fileList[i].isFile() && fileList[i].getName().endsWith(".jar"))
					{
					files.add(fileList[i].getPath());
					}
				}
			}

		return files;
		}

	/**
	 * Builds the classpath suffix from all entries found below the working directory.
	 */
	private static String getJars() throws IOException
		{
		final List list = getJars(new File("."));
		String cp = "";
		for (int i = 0; i < list.size(); i++)
			{
			// The result is empty or starts with a separator, e.g. ":./lib/a.jar:./lib/b.jar".
			cp += (System.getProperty("path.separator") + list.get(i));
			}

		return cp;
		}

	private static String getArguments()
		{
		String arguments = "-Xms128M -Xmx512M -Djava.library.path=xith3d";

		String args = System.getProperty("MYARGUMENTS");
		if (args != null && ! args.equals(""))
			{
			arguments += (" " + args);
			}

		return arguments;
		}

	private static String getPath()
		{
		// Optional prefix for the java executable.
		final String mypath = System.getProperty("MYPATH");
		// Used verbatim before "java", so a directory must end with a separator, e.g.
		// "/opt/jdk/bin/".
		if (mypath != null)
			{
			return mypath;
			}
		else
			{
			return "";
			}
		}

	private static void start(String classpath) throws IOException
		{
		final String arguments = getArguments();
		final String path = getPath();

		// One argument each, so the class path reaches java whole and without quote characters.
		final List cmd = new ArrayList();
		cmd.add(path + "java");
		cmd.add("-cp");
		cmd.add(classpath);
		cmd.addAll(Arrays.asList(arguments.split(" ")));
		cmd.add("honk.x2.modding.GalaxyEditor");
		final Process p = Runtime.getRuntime().exec((String[])cmd.toArray(new String[0]));
		System.out.println("logging to log.txt");
		System.out.println("logging errors to errorlog.txt");
		// Each output stream gets its own thread so the child never stalls on a full pipe while
		// the other stream is unread.
		new GalaxyEditor(p.getInputStream(), "log.txt").start();
		new GalaxyEditor(p.getErrorStream(), "errorlog.txt").start();
		}

	PrintWriter writer;
	InputStream is;

	public GalaxyEditor(InputStream is, String file) throws IOException
		{
		// An existing log file is overwritten.
		writer = new PrintWriter(new FileWriter(new File(file)));
		this.is = is;
		}

	@Override public void run()
		{
		final BufferedReader br = new BufferedReader(new InputStreamReader(this.is));
		try {
			String line;

			while ((line = br.readLine()) != null)
				{
				writer.println(line);
				}
			} catch (IOException e)
			{
			e.printStackTrace();
			}

		// Runs after a read error as well, so lines already read reach the log.
		this.writer.flush();
		this.writer.close();
		}
	}
