/*
 * Mixin config plugin that supplies the list of synthetic mixin classes at load time from mixin
 * metadata JSON. onLoad loads and parses the metadata, maps each entry to a class name through
 * PolyglotClassGenerator.syntheticClassName, and stores the names that getMixins later returns;
 * the other hooks accept every target and do nothing. A missing file or any read failure yields an
 * empty list, so no polyglot mixins are added.
 */
package dev.elide.lang.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class PolyglotMixinPlugin implements IMixinConfigPlugin {

  private static final Logger LOGGER = Logger.getLogger("elide/polyglot-mixin");
  private static final String METADATA_FILE = ".minecraft/polyglot-mixins.json";
  private static final String BRIDGE_PACKAGE = "dev.elide.lang.minecraft.polyglot.bridge.";

  /**
   * Stays an empty list when metadata is missing or has no valid entries, so getMixins adds
   * nothing.
   */
  private List<String> syntheticClassNames = List.of();

  @Override
  public void onLoad(String mixinPackage) {
    LOGGER.info("Loading polyglot mixin metadata from " + METADATA_FILE);
    List<MixinEntry> entries = loadMetadata();
    if (entries.isEmpty()) {
      LOGGER.info("No polyglot mixin entries found.");
      return;
    }
    syntheticClassNames = new ArrayList<>();
    for (MixinEntry entry : entries) {
      String fqcn = PolyglotClassGenerator.syntheticClassName(entry);
      // Names inside the bridge package are stored relative to it, since Mixin reads getMixins
      // names relative to the config's mixin package; for example
      // dev.elide.lang.minecraft.polyglot.bridge.Foo becomes Foo, while any other name is kept
      // whole.
      if (fqcn.startsWith(BRIDGE_PACKAGE)) {
        syntheticClassNames.add(fqcn.substring(BRIDGE_PACKAGE.length()));
      } else {
        syntheticClassNames.add(fqcn);
      }
    }
    LOGGER.info("Registered " + entries.size() + " polyglot mixin(s): " + syntheticClassNames);
  }

  @Override
  public String getRefMapperConfig() {
    return null;
  }

  @Override
  public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
    return true;
  }

  @Override
  public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
  }

  @Override
  public List<String> getMixins() {
    return syntheticClassNames;
  }

  @Override
  public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
  }

  @Override
  public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
  }

  private List<MixinEntry> loadMetadata() {
    Path metadataPath = Path.of(METADATA_FILE);
    String json;
    // A file at this relative path in the working directory takes priority; otherwise the same
    // path is looked up as a classpath resource.
    if (Files.exists(metadataPath)) {
      try {
        json = Files.readString(metadataPath, StandardCharsets.UTF_8);
      } catch (IOException e) {
        LOGGER.log(Level.SEVERE, "Failed to read " + METADATA_FILE, e);
        return List.of();
      }
    } else {
      try (InputStream is = getClass().getClassLoader().getResourceAsStream(METADATA_FILE)) {
        if (is == null) {
          LOGGER.warning("Polyglot mixin metadata not found: " + METADATA_FILE);
          return List.of();
        }
        json = new String(is.readAllBytes(), StandardCharsets.UTF_8);
      } catch (IOException e) {
        LOGGER.log(Level.SEVERE, "Failed to read " + METADATA_FILE + " from classpath", e);
        return List.of();
      }
    }
    return MixinEntry.parseMetadata(json);
  }
}
