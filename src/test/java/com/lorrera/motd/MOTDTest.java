/*
 * Drives the plugin end to end through the stub server. Each test writes an RSS file and a
 * config.yml into a temporary plugins folder, then starts the server. It then feeds console lines
 * and scheduler ticks and compares everything printed to standard output. Output is captured by
 * swapping System.out, and restore puts it back after each test.
 */
package com.lorrera.motd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MOTDTest {
	static final String CONFIG = "current: ['&a@title', '@link @stamp']\nmotd: [Hi @player @display]\nupdate: New @title\n";
	static final String NEED = "[Bob] \u00a7cInsufficient Permissions! You require `blogmotd.%s` to use this BlogMOTD Function!\n";
	@TempDir
	Path dir;
	Server server;
	PrintStream stdout = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	@AfterEach
	void restore(){
		System.setOut(stdout);
	}
	void start(String title, String config) throws Exception {
		feed(title);
		Files.createDirectories(dir.resolve("BlogMOTD"));
		// The feed URL goes ahead of every config, so a test's own config need not name it; the
		// file exists before the server starts, so the stub's saveDefaultConfig leaves it alone.
		config("feed: " + dir.resolve("feed.xml").toUri() + "\n" + config);
		System.setOut(new PrintStream(out, true));
		server = new Server(dir.toFile());
	}
	void config(String text) throws Exception {
		Files.writeString(dir.resolve("BlogMOTD/config.yml"), text);
	}
	void feed(String title) throws Exception {
		// An empty second item follows, so the expected lines pin that only the first item is
		// shown.
		Files.writeString(dir.resolve("feed.xml"), "<rss><item><title>" + title + "</title><link>l" + title + "</link><pubDate>Fri</pubDate></item><item/></rss>");
	}
	String run(int ticks, String... lines) throws Exception {
		for (String line : lines){
			server.console(line);
		}
		for (int i = 0; i < ticks; i++){
			server.getScheduler().tick();
		}
		String printed = out.toString();
		out.reset();
		return printed;
	}

	@Test
	void blogShowsTheFirstItem() throws Exception {
		start("Q&amp;A night", CONFIG);
		// The &amp; entity arrives as a plain &, and the expected line keeps it, while the
		// template's &a becomes the colour code.
		assertEquals("\u00a7aQ&A night\nlQ&A night Fri\n", run(0, "blog"));
	}
	@Test
	void forceBroadcastsANewPostOnce() throws Exception {
		start("One", CONFIG);
		assertEquals("Force reading RSS Feed\n", run(0, "blog force"));
		feed("Two");
		// Alex joins with no permissions yet still gets the broadcast, and the console gets it
		// too.
		assertEquals("Force reading RSS Feed\n[Alex] New Two\nNew Two\n", run(0, "join Alex", "blog force"));
		assertEquals("Force reading RSS Feed\n", run(0, "blog force"));
	}
	@Test
	void reload() throws Exception {
		start("One", CONFIG);
		// The new config names no feed, yet blog still prints the title read at start.
		config("current: Now @title");
		assertEquals("\u00a7cReloaded BlogMOTD Configuration\nNow One\n", run(0, "blog reload", "blog"));
	}
	@Test
	void motd() throws Exception {
		start("One", CONFIG);
		// @player and @display both print Alex because the stub Player returns its name for both.
		assertEquals("[Alex] Hi Alex Alex\n".repeat(2), run(0, "join Alex blogmotd.motd", "Alex: motd", "motd"));
	}
	@Test
	void permissions() throws Exception {
		start("One", CONFIG);
		feed("Two");
		config("");
		String need = NEED.formatted("view") + NEED.formatted("reload") + NEED.formatted("force") + NEED.formatted("motd");
		// The empty config is never reloaded because Bob lacks reload, and no force runs, so the
		// console still sees One rather than Two.
		assertEquals(need + "\u00a7aOne\nlOne Fri\n", run(0, "join Bob", "Bob: blog", "Bob: blog reload", "Bob: blog force", "Bob: motd", "blog"));
	}
	@Test
	void checkEvery12000Ticks() throws Exception {
		start("One", CONFIG);
		feed("Two");
		assertEquals("", run(11999));
		// Tick 12000 starts the check on a daemon thread, and joining it makes sure the broadcast
		// is printed before run reads the output.
		server.getScheduler().tick();
		server.getScheduler().async.join();
		assertEquals("New Two\n", run(0));
	}
	@Test
	void errors() throws Exception {
		start("<", "current: '@title @link @stamp'\nupdate: ''\n");
		// The feed cannot be parsed, so every placeholder gives n/a, and only the console's blog
		// line is expected.
		assertEquals("n/a n/a n/a\n", run(0, "join Alex blogmotd.motd", "Alex: motd", "blog"));
		feed("One");
		run(0, "blog force");
		feed("Two");
		// The stub config treats an empty update as absent, so no New Two broadcast appears.
		assertEquals("Force reading RSS Feed\nTwo lTwo Fri\n", run(0, "blog force", "blog"));
	}
}
