// Stand-in for Minecraft's BlockStateParser (net.minecraft.commands.arguments.blocks): reads and writes "id[prop=value,...]".
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Tags and NBT are always rejected with an error, and the messages are plain strings with the
 * position appended rather than Minecraft's translated parse errors.
 */
public final class BlockStateParser {
    private final String in;
    private int at;

    private BlockStateParser(String in) { this.in = in; }

    public record BlockResult(BlockState blockState) {}

    /**
     * allowNbt is ignored: a '{' after the block always fails, while Minecraft's parser reads the
     * NBT when allowNbt is true.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, String input, boolean allowNbt) throws CommandSyntaxException {
        return new BlockStateParser(input).parse(blocks);
    }

    public static String serialize(BlockState state) { return state.toString(); }

    private CommandSyntaxException error(String message) { return new CommandSyntaxException(message + " at position " + at, in, at); }

    private BlockResult parse(HolderLookup<Block> blocks) throws CommandSyntaxException {
        if (peek() == '#') throw error("Tags aren't allowed here, only actual blocks");
        int start = at;
        while (at < in.length() && idChar(in.charAt(at))) at++;
        String name = in.substring(start, at);
        if (name.isEmpty()) throw error("Expected a block id");
        Identifier id;
        try {
            id = Identifier.parse(name);
        } catch (IllegalArgumentException e) {
            at = start;
            throw error("Invalid ID");
        }
        Block block = blocks instanceof Registry<?> r ? (Block) r.getValue(id) : Blocks.byId(id);
        if (block == null) throw error("Unknown block type '" + id + "'");
        BlockState state = block.defaultBlockState();
        if (peek() == '[') {
            at++;
            Set<String> seen = new HashSet<>();
            skipSpaces();
            if (peek() == ']') at++;
            else while (true) {
                skipSpaces();
                int ks = at;
                while (at < in.length() && propChar(in.charAt(at))) at++;
                String key = in.substring(ks, at);
                Property<?> prop = null;
                for (Property<?> p : state.getProperties()) if (p.getName().equals(key)) prop = p;
                if (prop == null) { at = ks; throw error("Block " + id + " does not have property '" + key + "'"); }
                if (!seen.add(key)) { at = ks; throw error("Property '" + key + "' can only be set once for block " + id); }
                skipSpaces();
                if (peek() != '=') throw error("Expected value for property '" + key + "' on block " + id);
                at++;
                skipSpaces();
                int vs = at;
                while (at < in.length() && propChar(in.charAt(at))) at++;
                String value = in.substring(vs, at);
                BlockState next = set(state, prop, value);
                if (next == null) { at = vs; throw error("Block " + id + " does not accept '" + value + "' for " + key + " property"); }
                state = next;
                skipSpaces();
                char c = peek();
                if (c == ',') { at++; continue; }
                if (c == ']') { at++; break; }
                throw error("Expected closing ] for block state properties");
            }
        }
        if (peek() == '{') throw error("NBT is not allowed here");
        skipSpaces();
        if (at < in.length()) throw error("Unexpected trailing data '" + in.substring(at) + "'");
        return new BlockResult(state);
    }

    private static <T extends Comparable<T>> BlockState set(BlockState s, Property<T> p, String value) {
        Optional<T> v = p.getValue(value);
        return v.isPresent() ? s.setValue(p, v.get()) : null;
    }

    private char peek() { return at < in.length() ? in.charAt(at) : '\0'; }

    private void skipSpaces() { while (at < in.length() && Character.isWhitespace(in.charAt(at))) at++; }

    private static boolean idChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-' || c >= 'A' && c <= 'Z';
    }

    private static boolean propChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '+' || c >= 'A' && c <= 'Z';
    }
}
