// Stand-in for the Bukkit API, not served here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values;

	public FileConfiguration(File file) throws IOException {
		try (Reader reader = new FileReader(file)){
			values = new Yaml().load(reader);
		}
	}
	public boolean contains(String key){
		// An empty string counts as absent here; Bukkit's contains is true for any set path.
		return values.get(key) != null && !values.get(key).equals("");
	}
	public boolean isList(String key){
		return values.get(key) instanceof List;
	}
	public String getString(String key){
		return Objects.toString(values.get(key), null);
	}
	public List<String> getStringList(String key){
		return ((List<?>) values.get(key)).stream().map(String::valueOf).toList();
	}
}
