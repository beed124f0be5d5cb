/*
 * Stand-in for the app vendor's web servers (www.appvendor.example, www.app-server.example) and for
 * the YouTube thumbnail host (img.youtube.com). It is NOT the real server: it serves, over HTTPS on
 * 127.0.0.1, every address app.billing.ServerClient and ThemeBrowserScreen.loadThemeList ask for
 * (gap-map section H), computing each reply from the files in stubs/server/data/:
 *
 *   appcheck.txt       "disabled" makes appcheck.php answer "n" (app switched off); anything else "y"
 *   tutorial.txt       the tutorial video id; tutorial.jpg is served as /vi/<id>/0.jpg
 *   news.txt           one news record a line: name|text|date|fontname (HomeScreen shows
 *                      "name - date" as the heading)
 *   ghostvideo.txt     one line:     id|title|image|clickurl
 *   ghostpictures.txt  three lines:  id|title|image|clickurl
 *   ghostapps.txt      three lines:  id|title|image|clickurl
 *   affiliate.txt      one line:     videoid|title|videourl|imageid|image|clickurl (no line: "ERROR")
 *   images/            the images named above, served as /images/<file>
 *   themes/<id>/       one folder per theme: settings.ini ("<name>**<colour>"), thumbnail.png and
 *                      the theme images; the skin list, thumbnails and zips are built from them
 * Fields holding an image name become https://<host of the request>/images/<name>.
 * verifysubscription.php always refuses (replies "0").
 *
 * Start from the project root (it needs no dependencies):
 *   java stubs/server/VendorServer.java [port, default 8443] [data dir, default stubs/server/data]
 * and run the app's JVM with
 *   -Dvendor.server=https://127.0.0.1:8443
 *   -Djavax.net.ssl.trustStore=stubs/server/vendor-truststore.p12 -Djavax.net.ssl.trustStorePassword=vendorstub
 *
 * The key store and trust store (self-signed certificate for localhost and 127.0.0.1) were made with:
 *   keytool -genkeypair -alias vendor-server -keyalg EC -groupname secp256r1 -sigalg SHA256withECDSA
 *     -startdate 2000/01/01 -validity 36500 -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1"
 *     -keystore stubs/server/vendor-server.p12 -storetype PKCS12 -storepass vendorstub
 *   keytool -exportcert -alias vendor-server -keystore stubs/server/vendor-server.p12
 *     -storepass vendorstub -rfc -file vendor-server.pem
 *   keytool -importcert -noprompt -alias vendor-server -file vendor-server.pem
 *     -keystore stubs/server/vendor-truststore.p12 -storetype PKCS12 -storepass vendorstub
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer
{
	static final Path KEY_STORE = Paths.get("stubs", "server", "vendor-server.p12");
	static final char[] PASSWORD = "vendorstub".toCharArray();
	static final String FIELDS = "*@*@*";
	static final Pattern NAME = Pattern.compile("[A-Za-z0-9._-]+");

	private final Path data;

	private VendorServer(Path data)
	{
		this.data = data;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
		HttpsServer server = start(port, data);
		System.out.println("Vendor server stand-in on https://127.0.0.1:" + server.getAddress().getPort() + " serving " + data.toAbsolutePath());
	}

	/** Starts serving data on 127.0.0.1:port (0 = any free port); stop it with server.stop(0). */
	public static HttpsServer start(int port, Path data) throws Exception
	{
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(KEY_STORE))
		{
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		VendorServer vendor = new VendorServer(data);
		server.createContext("/", vendor::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			ex.getRequestBody().readAllBytes();
			byte[] reply = reply(ex);
			if (reply == null)
				ex.sendResponseHeaders(404, -1);
			else
			{
				ex.sendResponseHeaders(200, reply.length);
				try (OutputStream out = ex.getResponseBody())
				{
					out.write(reply);
				}
			}
		}
		catch (RuntimeException | IOException e)
		{
			System.err.println("Vendor server stand-in: " + ex.getRequestURI() + ": " + e);
		}
		finally
		{
			ex.close();
		}
	}

	/** The reply body for the request, or null for "not found". */
	private byte[] reply(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
		String images = "https://" + ex.getRequestHeaders().getFirst("Host") + "/images/";
		Matcher m;

		switch (path)
		{
			case "/verifysubscription.php":
				return text("0");
			case "/getevprecordertutorialvideolink.php":
				return text(tutorialId());
			case "/websitecontroller/appcheck.php":
				return text(read("appcheck.txt").trim().equalsIgnoreCase("disabled") ? "n" : "y");
			case "/websitecontroller/evprecorder_getnews.php":
				return text(records("news.txt").stream().map(r -> String.join("**", r)).collect(Collectors.joining("$$$")));
			case "/websitecontroller/evprecorder_getghostvideo.php":
				return text(fields(records("ghostvideo.txt"), 2, images));
			case "/websitecontroller/evprecorder_getghostpictures.php":
				return text(fields(records("ghostpictures.txt"), 2, images));
			case "/websitecontroller/evprecorder_getghostapps.php":
				return text(fields(records("ghostapps.txt"), 2, images));
			case "/websitecontroller/evprecorder_getaffiliateproduct.php":
				// With no product on offer the reply is "ERROR" (the app then asks again).
				List<String[]> products = records("affiliate.txt");
				return text(products.isEmpty() ? "ERROR" : fields(products, 4, images));
			case "/downloadevprecorderskin.php":
				m = Pattern.compile("(?:^|&)skinid=(\\d+)").matcher(query);
				return m.find() && Files.isDirectory(theme(m.group(1))) ? text("evprecorderskin" + m.group(1) + ".zip") : null;
			case "/getevprecorderskinlist.php":
				List<String> list = new ArrayList<>();
				for (String id : themeIds())
					list.add(id + "," + read("themes/" + id + "/settings.ini").split("\\*\\*")[0].trim() + "," + id + ".png");
				return text(String.join("*", list));
		}
		if ((m = Pattern.compile("/evprecorderskins/evprecorderskin(\\d+)\\.zip").matcher(path)).matches() && Files.isDirectory(theme(m.group(1))))
			return zip(m.group(1));
		if ((m = Pattern.compile("/evprecorderskinthumbnails/(\\d+)\\.png").matcher(path)).matches())
			return file(theme(m.group(1)).resolve("thumbnail.png"));
		if ((m = Pattern.compile("/vi/([^/]+)/0\\.jpg").matcher(path)).matches() && m.group(1).equals(tutorialId()))
			return file(data.resolve("tutorial.jpg"));
		if ((m = Pattern.compile("/images/([^/]+)").matcher(path)).matches() && NAME.matcher(m.group(1)).matches())
			return file(data.resolve("images").resolve(m.group(1)));
		return null;
	}

	private String tutorialId() throws IOException
	{
		return read("tutorial.txt").trim();
	}

	/** The records of a data file: one a line, fields separated by '|'; blank lines are skipped. */
	private List<String[]> records(String name) throws IOException
	{
		return Stream.of(read(name).split("\r?\n")).filter(l -> !l.isBlank()).map(l -> l.trim().split("\\|")).collect(Collectors.toList());
	}

	/** All fields of all records joined with "*@*@*"; the field at imageIndex of each record is an image name. */
	private static String fields(List<String[]> records, int imageIndex, String images)
	{
		List<String> all = new ArrayList<>();
		for (String[] r : records)
			for (int i = 0; i < r.length; i++)
				all.add(i == imageIndex && !r[i].startsWith("https://") ? images + r[i] : r[i]);
		return String.join(FIELDS, all);
	}

	private List<String> themeIds() throws IOException
	{
		try (Stream<Path> dirs = Files.list(data.resolve("themes")))
		{
			return dirs.filter(Files::isDirectory).map(d -> d.getFileName().toString()).filter(n -> n.matches("[1-9]\\d*"))
					.sorted((a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b))).collect(Collectors.toList());
		}
	}

	private Path theme(String id)
	{
		return data.resolve("themes").resolve(id);
	}

	/** The theme archive: directory entry "<id>/" followed by the theme's files directly in it. */
	private byte[] zip(String id) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.list(theme(id)))
		{
			zip.putNextEntry(new ZipEntry(id + "/"));
			zip.closeEntry();
			for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
			{
				zip.putNextEntry(new ZipEntry(id + "/" + f.getFileName()));
				zip.write(Files.readAllBytes(f));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private String read(String name) throws IOException
	{
		Path f = data.resolve(name);
		return Files.exists(f) ? Files.readString(f) : "";
	}

	private static byte[] file(Path f) throws IOException
	{
		return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
	}

	private static byte[] text(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
