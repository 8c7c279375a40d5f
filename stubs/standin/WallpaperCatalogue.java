package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The wallpaper stand-in's own catalogue (part of the stand-in server, see WallpaperPages): made-up
 * wallpapers with a name, a topic, a colour, a size, a view count and the two content flags that
 * Server A's addresses filter by, and their JPEG images drawn with javax.imageio.
 */
final class WallpaperCatalogue {
	/** topic, its colour; "anime" items are anime, "model" items are the "sexy" ones. */
	private static final Object[][] TOPICS = {
		{ "abstract", 0x8E44AD }, { "animal", 0x8B5A2B }, { "anime", 0xFF77AA }, { "beach", 0xF4D03F },
		{ "bike", 0x555555 }, { "bird", 0x5DADE2 }, { "car", 0xC0392B }, { "city", 0x7F8C8D },
		{ "flower", 0xE91E63 }, { "game", 0x27AE60 }, { "love", 0xFF0000 }, { "model", 0xD2A679 },
		{ "nature", 0x2E8B57 }, { "ocean", 0x1F4E9C }, { "space", 0x0B0B2A }, { "sunset", 0xFF8C00 },
		{ "waterfall", 0x48C9B0 },
	};
	private static final String[] ADJECTIVES = { "golden", "misty", "bright", "quiet", "wild" };
	static final List<Item> ITEMS = new ArrayList<Item>();
	private static final Map<String, byte[]> JPEGS = new ConcurrentHashMap<String, byte[]>();

	static {
		int id = 40001;
		for (String adjective : ADJECTIVES) {
			for (Object[] topic : TOPICS) {
				ITEMS.add(new Item(id, adjective + " " + topic[0], (String) topic[0],
						shade((Integer) topic[1], id), 1280 + 320 * (id % 3), 800 + 200 * (id % 2), (id * 37) % 101));
				id++;
			}
		}
	}

	private WallpaperCatalogue() {
	}

	static final class Item {
		final int id;
		final String name;
		final String topic;
		final int color;
		final int width;
		final int height;
		final int views;

		Item(int id, String name, String topic, int color, int width, int height, int views) {
			this.id = id;
			this.name = name;
			this.topic = topic;
			this.color = color;
			this.width = width;
			this.height = height;
			this.views = views;
		}

		boolean anime() {
			return topic.equals("anime");
		}

		boolean sexy() {
			return topic.equals("model");
		}

		/** The name with the given separator between words, e.g. "golden_beach". */
		String slug(String separator) {
			return name.replace(" ", separator);
		}

		/** True when every word of the text names this item's topic or a word of its name. */
		boolean matches(String text) {
			List<String> words = words(text);
			if (words.isEmpty()) {
				return false;
			}
			for (String word : words) {
				if (!word.equals(topic) && !words(name).contains(word)) {
					return false;
				}
			}
			return true;
		}

		/** True when a word of the category name names this item's topic. */
		boolean inCategory(String category) {
			return words(category).contains(topic);
		}
	}

	/** Lower-case words of a text, a plural "s" dropped, e.g. "Animals & Birds" gives animal, bird. */
	static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
			if (word.length() > 3 && word.endsWith("s")) {
				word = word.substring(0, word.length() - 1);
			}
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	static Item byId(int id) {
		int index = id - 40001;
		return index >= 0 && index < ITEMS.size() ? ITEMS.get(index) : null;
	}

	/** Newest first. */
	static List<Item> latest() {
		List<Item> items = new ArrayList<Item>(ITEMS);
		Collections.reverse(items);
		return items;
	}

	/** Most viewed first. */
	static List<Item> popular() {
		List<Item> items = latest();
		items.sort(Comparator.comparingInt((Item item) -> -item.views));
		return items;
	}

	static List<Item> random() {
		List<Item> items = new ArrayList<Item>(ITEMS);
		Collections.shuffle(items);
		return items;
	}

	static List<Item> search(String text) {
		List<Item> items = new ArrayList<Item>();
		for (Item item : latest()) {
			if (item.matches(text)) {
				items.add(item);
			}
		}
		return items;
	}

	static List<Item> category(String category) {
		List<Item> items = new ArrayList<Item>();
		for (Item item : latest()) {
			if (item.inCategory(category)) {
				items.add(item);
			}
		}
		return items;
	}

	/** Items whose colour is near the given one, nearest first. */
	static List<Item> color(int red, int green, int blue) {
		List<Item> items = new ArrayList<Item>();
		for (Item item : latest()) {
			if (distance(item.color, red, green, blue) < 120) {
				items.add(item);
			}
		}
		items.sort(Comparator.comparingDouble((Item item) -> distance(item.color, red, green, blue)));
		return items;
	}

	private static double distance(int color, int red, int green, int blue) {
		int dr = ((color >> 16) & 255) - red;
		int dg = ((color >> 8) & 255) - green;
		int db = (color & 255) - blue;
		return Math.sqrt(dr * dr + dg * dg + db * db);
	}

	/** Items from offset, at most count of them. */
	static List<Item> page(List<Item> items, int offset, int count) {
		if (offset < 0 || offset >= items.size()) {
			return new ArrayList<Item>();
		}
		return items.subList(offset, Math.min(items.size(), offset + count));
	}

	private static int shade(int color, int id) {
		Color base = new Color(color);
		float factor = 0.8f + 0.1f * (id % 5);
		return new Color(Math.min(255, (int) (base.getRed() * factor)), Math.min(255, (int) (base.getGreen() * factor)),
				Math.min(255, (int) (base.getBlue() * factor))).getRGB() & 0xFFFFFF;
	}

	/** The item's picture as a JPEG of the given size: its colour with a lighter disc and stripes. */
	static byte[] jpeg(Item item, int width, int height) throws IOException {
		String key = item.id + ":" + width + "x" + height;
		byte[] bytes = JPEGS.get(key);
		if (bytes == null) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			Color color = new Color(item.color);
			graphics.setColor(color);
			graphics.fillRect(0, 0, width, height);
			graphics.setColor(color.brighter());
			graphics.fillOval(width / 4, height / 4, width / 2, height / 2);
			graphics.setColor(color.darker());
			for (int x = item.id % 7; x < width; x += width / 8) {
				graphics.fillRect(x, 0, width / 40 + 1, height);
			}
			graphics.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			bytes = out.toByteArray();
			JPEGS.put(key, bytes);
		}
		return bytes;
	}
}
