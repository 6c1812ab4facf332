package com.obvanor.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A loaded build guide: the plan (size, palette, ordered steps) plus the logic that
 * places it in the world and tracks the player's progress. Cells reference the
 * palette by index; the palette strings are parsed into BlockStates on load.
 */
public final class Guide {

    public enum Kind { PLACE, SCAFFOLD, CLEAR, OPEN, GROW, EXTINGUISH, ENTITY, MILESTONE, GOTO, SET }

    public static final class Step {
        public final Kind kind;
        public final String mat;        // material label, or ""
        public final String text;       // per-step instruction, or null for the kind default
        public final int[][] cells;     // each {x, y, z, paletteIndex} in template coords
        public final String beat;       // tag that refines how the step is checked, or ""
        public final JsonObject entity; // ENTITY payload (position, facing) or null
        public Entity ghost;            // preview entity for the current layout
        public int floorY;              // GOTO: target floor in template rows
        public String prop = "";        // SET: the property name this step changes
        public String tip;              // optional hint shown with the step
        // layered view: this layer's number and the number of layers
        public int layerNo, layerTotal;

        Step(Kind kind, String mat, String text, int[][] cells, String beat, JsonObject entity) {
            this.kind = kind; this.mat = mat; this.text = text; this.cells = cells; this.beat = beat;
            this.entity = entity;
        }
    }

    /** Progress for the current step: how many cells are done and how many are wrong. */
    public static final class Status {
        public int done, wrong, total;
        /**
         * An empty step, with total 0, never counts as complete.
         */
        public boolean complete() { return total > 0 && done >= total; }
    }

    public final String slug, name;
    public final int sizeX, sizeY, sizeZ, surfaceY;   // surfaceY = the template row at ground level
    public final Direction front;  // which way the template faces
    public final BlockState[] palette;
    public final List<Step> steps;

    // placement in the world
    private int centerX, centerZ, groundY;
    private Rotation rotation = Rotation.NONE;
    private boolean mirrored = false; // mirrored along x, applied before rotation
    private int offX, offZ;

    public int stepIndex = 0;
    public boolean visible = true;
    public boolean held = false;         // set by a manual page-flip: refresh() reports no completion
    public Status status = new Status();
    public net.minecraft.world.phys.Vec3 target;  // nearest undone cell, for the floating hint
    public List<Materials.Need> needs = List.of(); // materials for the current step
    public boolean finished = false;
    public double playerFeetY;           // the player's feet height, checked by GOTO steps
    public Map<String, JsonObject> signs = new java.util.HashMap<>(); // "x,y,z" -> sign data
    public boolean layered = false;      // the one-step-per-layer view
    private List<int[]> finishedCellsCache;

    private Guide(String slug, String name, int sizeX, int sizeY, int sizeZ, int surfaceY, Direction front, BlockState[] palette, List<Step> steps) {
        this.slug = slug; this.name = name;
        this.sizeX = sizeX; this.sizeY = sizeY; this.sizeZ = sizeZ; this.surfaceY = surfaceY; this.front = front;
        this.palette = palette; this.steps = steps;
    }

    public static Guide fromJson(JsonObject o) {
        JsonArray size = o.getAsJsonArray("size");
        JsonArray pal = o.getAsJsonArray("palette");
        BlockState[] palette = new BlockState[pal.size()];
        for (int i = 0; i < palette.length; i++) palette[i] = parseState(pal.get(i).getAsString());

        List<Step> steps = new java.util.ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("steps")) {
            JsonObject s = e.getAsJsonObject();
            JsonArray cs = s.getAsJsonArray("cells");
            int[][] cells = new int[cs.size()][];
            for (int i = 0; i < cells.length; i++) {
                JsonArray c = cs.get(i).getAsJsonArray();
                // Every cell must carry four numbers: x, y, z and palette index.
                cells[i] = new int[]{c.get(0).getAsInt(), c.get(1).getAsInt(), c.get(2).getAsInt(), c.get(3).getAsInt()};
            }
            Step step = new Step(kindOf(s.get("kind").getAsString()),
                    s.has("mat") ? s.get("mat").getAsString() : "",
                    s.has("text") ? s.get("text").getAsString() : null,
                    cells,
                    s.has("beat") ? s.get("beat").getAsString() : "",
                    s.has("entity") ? s.getAsJsonObject("entity") : null);
            if (s.has("y")) step.floorY = s.get("y").getAsInt();
            if (s.has("prop")) step.prop = s.get("prop").getAsString();
            if (s.has("tip")) step.tip = s.get("tip").getAsString();
            steps.add(step);
        }
        // full block -> slab substitutions: a double slab of the mapped block is accepted
        // where the full block is wanted
        ALSO_OK.clear();
        // ALSO_OK is static and cleared on every load, so the entries of the most recently loaded
        // guide govern matches() for every guide. Ids that are not registered are dropped
        // silently.
        if (o.has("alsoOk")) for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("alsoOk").entrySet()) {
            java.util.Optional<net.minecraft.world.level.block.Block> full =
                    net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(Identifier.parse(e.getKey()));
            java.util.Optional<net.minecraft.world.level.block.Block> slab =
                    net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(Identifier.parse(e.getValue().getAsString()));
            if (full.isPresent() && slab.isPresent()) ALSO_OK.put(full.get(), slab.get());
        }
        // A missing, unknown or vertical front falls back to EAST.
        Direction front = Direction.byName(o.has("front") ? o.get("front").getAsString() : "east");
        if (front == null || front.getAxis().isVertical()) front = Direction.EAST;
        Guide g = new Guide(o.get("slug").getAsString(), o.has("name") ? o.get("name").getAsString() : o.get("slug").getAsString(),
                size.get(0).getAsInt(), size.get(1).getAsInt(), size.get(2).getAsInt(),
                o.has("surfaceY") ? o.get("surfaceY").getAsInt() : 0, front, palette, steps);
        g.canPaste = o.has("paste") && o.get("paste").getAsBoolean();
        if (o.has("hill") && o.get("hill").isJsonObject()) {
            JsonObject h = o.getAsJsonObject("hill");
            Direction hf = Direction.byName(h.get("front").getAsString());
            // Hill data is kept only for a horizontal front. Otherwise hillFront stays null.
            if (hf != null && hf.getAxis().isHorizontal()) { g.hillFront = hf; g.hillFrontCoord = h.get("frontCoord").getAsInt(); }
        }
        if (o.has("tree") && o.get("tree").isJsonObject()) {
            JsonObject t = o.getAsJsonObject("tree");
            java.util.Optional<net.minecraft.world.level.block.Block> log =
                net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(Identifier.parse("minecraft:" + t.get("log").getAsString()));
            JsonArray tr = t.getAsJsonArray("trunk");
            // Tree data is kept only when the log id is registered and the trunk has at least one
            // column.
            if (log.isPresent() && tr != null && tr.size() > 0) {
                g.treeLog = log.get();
                g.treeSpecies = t.has("species") ? t.get("species").getAsString() : "";
                g.treeTrunk = new int[tr.size()][];
                for (int i = 0; i < tr.size(); i++)
                    g.treeTrunk[i] = new int[]{tr.get(i).getAsJsonArray().get(0).getAsInt(), tr.get(i).getAsJsonArray().get(1).getAsInt()};
                g.treeBaseY = t.get("baseY").getAsInt();
                g.treeHeight = t.has("height") ? t.get("height").getAsInt() : 0;
            }
        }
        if (o.has("signs"))
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("signs").entrySet())
                g.signs.put(e.getKey(), e.getValue().getAsJsonObject());
        return g;
    }

    /**
     * The same build as one PLACE step per layer, bottom to top, holding each cell's
     * final block. Dig steps come first and entity steps last.
     */
    public static Guide layered(Guide src) {
        List<Step> out = new java.util.ArrayList<>();
        for (Step s : src.steps)
            if (s.kind == Kind.CLEAR && s.beat.equals("dig")) out.add(s);
        // the finished form: the last PLACE write for each cell
        java.util.TreeMap<Integer, List<int[]>> byY = new java.util.TreeMap<>();
        // A TreeMap keyed by y gives layers in ascending order, so layer 1 is the lowest row.
        for (int[] c : src.finishedCells()) byY.computeIfAbsent(c[1], y -> new java.util.ArrayList<>()).add(c);
        int n = 0, total = byY.size();
        for (var e : byY.entrySet()) {
            // The "layer" beat makes cellWrong skip flower pots and chiseled bookshelves in this
            // view.
            Step l = new Step(Kind.PLACE, "", null, e.getValue().toArray(new int[0][]), "layer", null);
            l.layerNo = ++n; l.layerTotal = total;
            out.add(l);
        }
        for (Step s : src.steps)
            if (s.kind == Kind.ENTITY) out.add(s);
        Guide g = new Guide(src.slug, src.name, src.sizeX, src.sizeY, src.sizeZ,
            src.surfaceY, src.front, src.palette, out);
        g.signs = src.signs;
        g.layered = true;
        g.dimension = src.dimension;
        // Carries over the mirror bit too, through the +4 encoding in placement().
        int[] p = src.placement();
        g.restore(p[0], p[1], p[2], p[3]);
        return g;
    }

    /** The finished build as {@code {x, y, z, paletteIndex}} cells (last write wins). */
    public List<int[]> finishedCells() {
        if (finishedCellsCache == null) {
            // Removing and re-inserting a key moves it to the end, so the list follows the order
            // in which each cell last received its final block.
            Map<Long, int[]> last = new java.util.LinkedHashMap<>();
            for (Step s : steps)
                if (s.kind == Kind.PLACE) for (int[] c : s.cells)
                    if (c[3] >= 0) last.put(key(c[0], c[1], c[2]), c);
                    else last.remove(key(c[0], c[1], c[2]));   // carved back to air
            // Cached for the guide's lifetime, since steps and palette are final.
            finishedCellsCache = new java.util.ArrayList<>(last.values());
        }
        return finishedCellsCache;
    }

    /** The sign data for a template cell, or null. */
    public JsonObject signAt(int[] cell) {
        return signs.get(cell[0] + "," + cell[1] + "," + cell[2]);
    }

    private static Kind kindOf(String k) {
        return switch (k) {
            case "scaffold" -> Kind.SCAFFOLD;
            case "clear" -> Kind.CLEAR;
            case "open" -> Kind.OPEN;
            case "grow" -> Kind.GROW;
            case "extinguish" -> Kind.EXTINGUISH;
            case "entity" -> Kind.ENTITY;
            case "milestone" -> Kind.MILESTONE;
            case "goto" -> Kind.GOTO;
            case "set" -> Kind.SET;
            // Any unrecognised kind string, including "place", becomes PLACE.
            default -> Kind.PLACE;
        };
    }

    private static BlockState parseState(String s) {
        try {
            return BlockStateParser.parseForBlock(
                net.minecraft.core.registries.BuiltInRegistries.BLOCK, s, false).blockState();
        } catch (Exception e) {
            // A palette entry that fails to parse shows up as a barrier instead of failing the
            // load.
            return Blocks.BARRIER.defaultBlockState(); // visible fallback for an unparsable state
        }
    }

    /** The index of the first MILESTONE step, or -1. */
    public int milestoneIndex() {
        for (int i = 0; i < steps.size(); i++) if (steps.get(i).kind == Kind.MILESTONE) return i;
        return -1;
    }

    /** "Exterior", "Exterior done" or "Interior" by where stepIndex sits around the milestone; null without one. */
    public String section() {
        int m = milestoneIndex();
        if (m < 0) return null;
        return stepIndex < m ? "Exterior" : stepIndex == m ? "Exterior done" : "Interior";
    }

    /**
     * stepIndex is clamped here, so an out-of-range value shows the first or last step.
     */
    public Step step() { return steps.isEmpty() ? null : steps.get(Math.max(0, Math.min(stepIndex, steps.size() - 1))); }

    /**
     * Rotate so the template's front faces {@code towardPlayer} and center the
     * footprint behind {@code target}.
     */
    public void placeFacing(net.minecraft.core.BlockPos target, Direction towardPlayer) {
        int turns = 0;
        // The mirror flips an X-axis front before rotation is worked out, so the mirrored front is
        // what gets turned toward the player.
        Direction d = mirrored && front.getAxis() == Direction.Axis.X ? front.getOpposite() : front;
        // Counts clockwise quarter turns. Rotation.values() runs NONE, CLOCKWISE_90,
        // CLOCKWISE_180, COUNTERCLOCKWISE_90, so the turn count indexes it directly.
        while (d != towardPlayer && turns < 4) { d = d.getClockWise(); turns++; }
        rotation = Rotation.values()[turns % 4];
        // footprint depth along the player's axis, after rotation
        boolean swapped = turns % 2 == 1;
        // Odd turns swap the footprint's x and z extents. Example: a 9x5 template facing EAST
        // turned toward NORTH takes 3 turns, so its depth along Z is sizeX 9, and the center sits
        // 4 blocks south of the target.
        int along = towardPlayer.getAxis() == Direction.Axis.X
                ? (swapped ? sizeZ : sizeX) : (swapped ? sizeX : sizeZ);
        var c = target.relative(towardPlayer.getOpposite(), along / 2);
        centerX = c.getX(); centerZ = c.getZ(); groundY = target.getY();
        layout();
    }

    public final java.util.Set<Long> holes = new java.util.HashSet<>();  // world positions of missing ground
    public final java.util.Set<Long> strays = new java.util.HashSet<>(); // world positions flagged as wrong
    public int wrongCount;       // strays plus the current step's wrong cells
    public boolean targetIsWrong;
    public boolean clearing;
    public int clearTotal;
    private java.util.Map<Long, int[]> cellSteps; // cell -> indices of the steps that touch it

    private static long key(int x, int y, int z) { return net.minecraft.core.BlockPos.asLong(x, y, z); }

    /** Scan the site; returns {blocks in the way, holes in the ground row}. */
    public int[] survey(net.minecraft.world.level.Level level) {
        // The plan is built once on first use and never rebuilt.
        if (plan == null) buildPlan();
        // Water, tree and hillside builds are not surveyed. Tips containing "tree" or "hillside"
        // mark the latter two.
        if (onWater()) return new int[]{0, 0};
        for (Step s : steps)
            if (s.tip != null && (s.tip.contains("tree") || s.tip.contains("hillside")))
                return new int[]{0, 0};
        int inWay = 0, holeN = 0;
        for (int x = 0; x < sizeX; x++) for (int z = 0; z < sizeZ; z++) {
            // Rows below surfaceY are never scanned. Ground holes are checked only in the surfaceY
            // row.
            for (int y = surfaceY; y < sizeY; y++) {
                net.minecraft.core.BlockPos p = worldPos(new int[]{x, y, z, 0});
                net.minecraft.world.level.block.state.BlockState w = level.getBlockState(p);
                long k = key(x, y, z);
                if (y == surfaceY) {
                    // air or fluid in the ground row where the plan neither digs nor places
                    if ((w.isAir() || !w.getFluidState().isEmpty()) && !dug.contains(k)
                            && !temporary.contains(k) && plan.get(k) == null)
                        if (strays.add(p.asLong())) { holes.add(p.asLong()); holeN++; }
                } else if (!w.isAir() && !w.canBeReplaced() && !temporary.contains(k))
                    if (checkChanged(p, null, w)) inWay++;
            }
        }
        return new int[]{inWay, holeN};
    }

    /** The first ground-row cell the plan neither digs nor places, or null. */
    net.minecraft.core.BlockPos testGroundCell() {
        if (plan == null) buildPlan();
        for (int x = 0; x < sizeX; x++) for (int z = 0; z < sizeZ; z++) {
            long k = key(x, surfaceY, z);
            if (!dug.contains(k) && !temporary.contains(k) && plan.get(k) == null)
                return worldPos(new int[]{x, surfaceY, z, 0});
        }
        return null;
    }

    /** A replaceable, non-fluid, non-air block. */
    static boolean isPlant(net.minecraft.world.level.block.state.BlockState s) {
        return !s.isAir() && s.canBeReplaced() && s.getFluidState().isEmpty();
    }

    static boolean isEarth(net.minecraft.world.level.block.state.BlockState s) {
        return s.is(net.minecraft.tags.BlockTags.DIRT) || s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.PODZOL)
            || s.is(Blocks.MYCELIUM) || s.is(Blocks.ROOTED_DIRT) || s.is(Blocks.MOSS_BLOCK)
            || s.is(Blocks.MUD) || s.is(Blocks.MUDDY_MANGROVE_ROOTS);
    }

    /** Natural ground: earth, sand, gravel, stone, ores and similar terrain blocks. */
    private static boolean isGround(net.minecraft.world.level.block.state.BlockState s) {
        return isEarth(s) || s.is(net.minecraft.tags.BlockTags.SAND) || s.is(Blocks.GRAVEL)
            || s.is(net.minecraft.tags.BlockTags.BASE_STONE_OVERWORLD) || s.is(Blocks.CLAY)
            || s.is(Blocks.DIRT_PATH) || s.is(Blocks.FARMLAND) || isOre(s)
            || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.CALCITE) || s.is(Blocks.DRIPSTONE_BLOCK)
            || s.is(net.minecraft.tags.BlockTags.TERRACOTTA) || s.is(Blocks.SANDSTONE)
            || s.is(Blocks.RED_SANDSTONE);
    }

    /** Ore by registry name: any block id ending in "_ore". */
    static boolean isOre(net.minecraft.world.level.block.state.BlockState s) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath().endsWith("_ore");
    }

    /**
     * A cell written by several PLACE steps keeps every one of their states, and any of them is
     * accepted.
     */
    private java.util.Map<Long, List<net.minecraft.world.level.block.state.BlockState>> plan; // cell -> accepted states
    private java.util.Set<Long> temporary; // scaffold cells
    private java.util.Set<Long> dug;       // cells CLEAR steps empty
    private void buildPlan() {
        plan = new java.util.HashMap<>();
        temporary = new java.util.HashSet<>();
        dug = new java.util.HashSet<>();
        for (Step s : steps) {
            if (s.kind == Kind.SCAFFOLD) { for (int[] c : s.cells) temporary.add(key(c[0], c[1], c[2])); continue; }
            if (s.kind == Kind.CLEAR) { for (int[] c : s.cells) dug.add(key(c[0], c[1], c[2])); continue; }
            if (s.kind != Kind.PLACE) continue;
            // Carved cells (-1) and indices outside the palette add no planned state.
            for (int[] c : s.cells) if (c[3] >= 0 && c[3] < palette.length)
                plan.computeIfAbsent(key(c[0], c[1], c[2]), q -> new java.util.ArrayList<>()).add(palette[c[3]]);
        }
    }

    /** World position to template-local cell; null outside the footprint. */
    public int[] localOf(net.minecraft.core.BlockPos p) {
        // Inverse of worldPos: undo the offset, then the rotation from rot(), then the mirror. For
        // CLOCKWISE_90, rot maps (x, z) to (-z, x), so here x = rz and z = -rx.
        int rx = p.getX() - offX, rz = p.getZ() - offZ;
        int x, z;
        switch (rotation) {
            case CLOCKWISE_90 -> { x = rz; z = -rx; }
            case CLOCKWISE_180 -> { x = -rx; z = -rz; }
            case COUNTERCLOCKWISE_90 -> { x = -rz; z = rx; }
            default -> { x = rx; z = rz; }
        }
        if (mirrored) x = sizeX - 1 - x;
        int y = p.getY() - groundY + surfaceY;
        if (x < 0 || z < 0 || y < 0 || x >= sizeX || z >= sizeZ || y >= sizeY) return null;
        return new int[]{x, y, z};
    }

    /** Re-check a changed world block against the plan; true when it is newly flagged. */
    public boolean checkChanged(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState now) {
        return checkChanged(pos, null, now);
    }

    public boolean checkChanged(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState before, net.minecraft.world.level.block.state.BlockState now) {
        if (plan == null) buildPlan();
        long wp = pos.asLong();
        int[] c = localOf(pos);
        // ground removed near the surface where the plan keeps it: a hole
        if (c != null && before != null && (now.isAir() || now.canBeReplaced())
                && isGround(before) && c[1] <= surfaceY && c[1] >= surfaceY - 3) {
            long k = key(c[0], c[1], c[2]);
            if (!dug.contains(k) && !temporary.contains(k) && plan.get(k) == null) {
                holes.add(wp);
                // Returns true only the first time a position is flagged, so callers react once
                // per stray.
                return strays.add(wp);
            }
        }
        // Any other change at this position clears its hole mark. The stray mark is decided below.
        holes.remove(wp);
        // dirt and grass turning into each other is not a change
        if (before != null && (before.is(Blocks.DIRT) || before.is(Blocks.GRASS_BLOCK))
                && (now.is(Blocks.DIRT) || now.is(Blocks.GRASS_BLOCK)))
            return false;
        boolean wrong = false;
        // torches and lanterns are never flagged
        boolean light = now.getBlock() instanceof net.minecraft.world.level.block.BaseTorchBlock
            || now.getBlock() instanceof net.minecraft.world.level.block.LanternBlock;
        // a replaceable block only counts where the plan itself wants a plant
        boolean plantCell = false;
        if (c != null && now.canBeReplaced() && !now.isAir() && now.getFluidState().isEmpty()) {
            List<net.minecraft.world.level.block.state.BlockState> want0 = plan.get(key(c[0], c[1], c[2]));
            plantCell = want0 != null && want0.stream().anyMatch(Guide::isPlant);
        }
        // Air, torches and lanterns never enter this branch, so they leave wrong false and clear
        // any earlier flag for the position.
        if (c != null && !now.isAir() && (!now.canBeReplaced() || plantCell) && !light) {
            long k = key(c[0], c[1], c[2]);
            List<net.minecraft.world.level.block.state.BlockState> want = plan.get(k);
            if (temporary.contains(k)) wrong = false;
            else if (want != null) {
                wrong = true;
                for (var w : want) {
                    // Same transform as target(): mirror first, then rotate.
                    var wr = (mirrored ? w.mirror(net.minecraft.world.level.block.Mirror.FRONT_BACK) : w).rotate(rotation);
                    // a partial stack of the right block (pickles, candles, ...) is not wrong
                    boolean partStack = now.getBlock() == wr.getBlock()
                        && wr.getProperties().stream().anyMatch(pr -> COUNTS.contains(pr.getName()));
                    if (partStack || matches(now, wr, Kind.PLACE, "")) { wrong = false; break; }
                }
            } else wrong = c[1] > surfaceY; // above ground with no plan
        }
        if (wrong) {
            // wrong is only ever set inside the branch above, so c is non-null here.
            boolean fresh = strays.add(wp);
            if (fresh) {
                long k = key(c[0], c[1], c[2]);
                System.out.println("[ObvaNor] flagged "+now+" ("+now.getBlock().getClass().getName()+", "+
                    net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(now.getBlock())+") at cell "+c[0]+","+c[1]+","+c[2]+" step "+(stepIndex+1)+"; wants "+
                    plan.get(k)+(temporary.contains(k)?" (temporary)":""));
            }
            return fresh;
        }
        strays.remove(wp);
        return false;
    }

    /**
     * If the block at {@code pos} was last set by an already passed PLACE step and
     * that cell is no longer done, returns that step's index; otherwise -1.
     */
    public int brokenEarlier(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        int[] c = localOf(pos);
        if (c == null) return -1;
        if (cellSteps == null) { // built once per guide: cell -> steps that change it
            java.util.Map<Long, List<Integer>> m = new java.util.HashMap<>();
            for (int i = 0; i < steps.size(); i++) {
                Step s = steps.get(i);
                if (s.kind == Kind.PLACE || s.kind == Kind.CLEAR || s.kind == Kind.SCAFFOLD)
                    for (int[] q : s.cells)
                        m.computeIfAbsent(key(q[0], q[1], q[2]), k -> new java.util.ArrayList<>()).add(i);
            }
            cellSteps = new java.util.HashMap<>();
            for (var e : m.entrySet())
                cellSteps.put(e.getKey(), e.getValue().stream().mapToInt(Integer::intValue).distinct().toArray());
        }
        int[] idx = cellSteps.get(key(c[0], c[1], c[2]));
        if (idx == null) return -1;
        // cellSteps lists step indices in ascending order. If any touching step is current or
        // still ahead, the cell is not reported.
        for (int j : idx) if (j >= stepIndex) return -1; // a current or later step still touches it
        // The highest index is the last step that touched the cell. Only a PLACE there can be
        // reported as broken.
        int j = idx[idx.length - 1];
        Step s = steps.get(j);
        if (s.kind != Kind.PLACE) return -1;
        for (int[] q : s.cells) if (q[0] == c[0] && q[1] == c[1] && q[2] == c[2])
            return cellDone(level, s, q) ? -1 : j;
        return -1;
    }

    public boolean placing = false;
    public int placeTurns = 0, placeLift = 0;
    public int[] moveFrom = null;
    public int villageIndex = -1;
    public String dimension = ""; // "" = any dimension

    /** Whether the player's current dimension is this build's. */
    public boolean here() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // An empty dimension matches whatever dimension the client is in.
        return mc.level != null && (dimension.isEmpty()
            || dimension.equals(mc.level.dimension().identifier().toString()));
    }

    public void restore(int cx, int cz, int gy, int rotationOrdinal) {
        centerX = cx; centerZ = cz; groundY = gy;
        // Ordinals 0..3 are plain rotations and 4..7 the same rotations mirrored, matching
        // placement(). Example: 6 restores CLOCKWISE_180 mirrored, and -1 restores
        // COUNTERCLOCKWISE_90 mirrored.
        rotation = Rotation.values()[Math.floorMod(rotationOrdinal, 4)];
        // ordinal >= 4 also means mirrored, as placement() encodes it
        mirrored = Math.floorMod(rotationOrdinal, 8) >= 4;
        layout();
    }

    /** Place the rotated, unmirrored footprint so its minimum corner sits at {@code ox, oz}. */
    public void setOrigin(int ox, int oz, int gy, int rot) {
        rotation = Rotation.values()[Math.floorMod(rot, 4)];
        mirrored = false;
        groundY = gy;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (int[] c : new int[][]{{0, 0}, {sizeX - 1, 0}, {0, sizeZ - 1}, {sizeX - 1, sizeZ - 1}}) {
            int[] r = rot(c[0], c[1]);
            minX = Math.min(minX, r[0]); maxX = Math.max(maxX, r[0]);
            minZ = Math.min(minZ, r[1]); maxZ = Math.max(maxZ, r[1]);
        }
        // Chosen so that layout() yields offX = ox - minX. The rotated corner with the smallest x
        // then lands exactly on ox, and likewise for z.
        centerX = ox - minX + Math.floorDiv(minX + maxX, 2);
        centerZ = oz - minZ + Math.floorDiv(minZ + maxZ, 2);
        layout();
    }

    /** {centerX, centerZ, groundY, rotation ordinal (+4 when mirrored)}. */
    public int[] placement() { return new int[]{centerX, centerZ, groundY, rotation.ordinal() + (mirrored ? 4 : 0)}; }

    public void mirror() { mirrored = !mirrored; layout(); }

    public boolean mirrored() { return mirrored; }

    /** Where a template-local direction lands, mirror before rotation. */
    public Direction turn(Direction d) {
        if (mirrored && d.getAxis() == Direction.Axis.X) d = d.getOpposite();
        return rotation.rotate(d);
    }

    public Rotation rotation() { return rotation; }

    public void rotate() { rotation = rotation.getRotated(Rotation.CLOCKWISE_90); layout(); }

    private void layout() {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (int[] c : new int[][]{{0, 0}, {sizeX - 1, 0}, {0, sizeZ - 1}, {sizeX - 1, sizeZ - 1}}) {
            int[] r = rot(c[0], c[1]);
            minX = Math.min(minX, r[0]); maxX = Math.max(maxX, r[0]);
            minZ = Math.min(minZ, r[1]); maxZ = Math.max(maxZ, r[1]);
        }
        // Centers the rotated footprint on centerX/centerZ. Example: sizeX 4, NONE gives corners
        // 0..3, floorDiv(3, 2) = 1, offX = centerX - 1. Under CLOCKWISE_90 with sizeZ 4, x runs
        // -3..0 and floorDiv(-3, 2) = -2.
        offX = centerX - Math.floorDiv(minX + maxX, 2);
        offZ = centerZ - Math.floorDiv(minZ + maxZ, 2);
        // Every placement change passes through here, so ghosts and stray flags never outlive the
        // layout they were computed for.
        for (Step s : steps) s.ghost = null; // spawned for old coords
        strays.clear();                      // flags belong to the old layout
    }

    private int[] rot(int x, int z) {
        return switch (rotation) {
            case CLOCKWISE_90 -> new int[]{-z, x};
            case CLOCKWISE_180 -> new int[]{-x, -z};
            case COUNTERCLOCKWISE_90 -> new int[]{z, -x};
            default -> new int[]{x, z};
        };
    }

    /** Template-local cell to a block in the world. */
    public net.minecraft.core.BlockPos worldPos(int[] cell) {
        // Mirror across x first, then rotate, the reverse order of localOf.
        int[] r = rot(mirrored ? sizeX - 1 - cell[0] : cell[0], cell[2]);
        // Template row surfaceY lands on world y groundY.
        return new net.minecraft.core.BlockPos(offX + r[0], groundY + cell[1] - surfaceY, offZ + r[1]);
    }

    /** The cell's planned state with mirror and rotation applied; null for -1 (carved air) or an unknown index. */
    public BlockState target(int[] cell) {
        if (cell[3] < 0 || cell[3] >= palette.length) return null;
        BlockState s = palette[cell[3]];
        if (mirrored) s = s.mirror(net.minecraft.world.level.block.Mirror.FRONT_BACK);
        return s.rotate(rotation);
    }

    /** Whether the chunks under the current step's cells are loaded. */
    public boolean stepLoaded(net.minecraft.world.level.Level level) {
        Step s = step();
        if (s == null) return true;
        long last = Long.MIN_VALUE;
        for (int[] c : s.cells) {
            net.minecraft.core.BlockPos p = worldPos(c);
            // Only a repeat of the immediately preceding chunk is skipped, so cells that alternate
            // between two chunks still query isLoaded each time.
            long chunk = ((long) (p.getX() >> 4)) << 32 ^ (p.getZ() >> 4) & 0xffffffffL; // chunk x high, chunk z low
            if (chunk == last) continue;
            last = chunk;
            if (!level.isLoaded(p)) return false;
        }
        return true;
    }

    public net.minecraft.world.phys.AABB bounds() {
        net.minecraft.core.BlockPos a = worldPos(new int[]{0, 0, 0, 0});
        // Rotation can put either corner on the low side, so the box takes min and max per axis
        // and adds 1 to cover the last block.
        net.minecraft.core.BlockPos b = worldPos(new int[]{sizeX - 1, sizeY - 1, sizeZ - 1, 0});
        return new net.minecraft.world.phys.AABB(
                Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }

    // --- scoring ---

    // state properties ignored when matching (only OPEN/GROW/EXTINGUISH steps check their own one)
    private static final Set<String> LOOSE = Set.of(
        "waterlogged", "powered", "open", "lit", "age",
        "moisture", "distance", "persistent", "snowy",
        "occupied", "triggered", "has_book", "signal_fire", "note", "instrument", "in_wall",
        "enabled", "attached", "disarmed", "stage", "power", "has_bottle_0", "has_bottle_1",
        "has_bottle_2",
        "unstable", "bites", "level", "honey_level", "berries", "hatch", "has_record");

    static List<Map.Entry<Property<?>, Comparable<?>>> props(BlockState s) {
        List<Map.Entry<Property<?>, Comparable<?>>> out = new ArrayList<>();
        for (Property<?> p : s.getProperties()) out.add(Map.entry(p, s.getValue(p)));
        return out;
    }

    // stack counts: at least the target's count matches
    private static final Set<String> COUNTS = Set.of(
        "pickles", "candles", "eggs", "flower_amount", "segment_amount");

    // connection properties, not checked on fences, panes, walls and redstone wire
    private static final Set<String> CONNECTIONS = Set.of("north", "east", "south", "west", "up", "down");

    /** Is the block in {@code world} an acceptable solution for {@code target}? */
    public static boolean matches(BlockState world, BlockState target, Kind kind) { return matches(world, target, kind, ""); }

    // full block -> slab whose double form is accepted in its place (loaded per guide)
    private static final java.util.Map<net.minecraft.world.level.block.Block, net.minecraft.world.level.block.Block> ALSO_OK = new java.util.HashMap<>();
    // set while any planned rail cell holds no rail: rail states then match loosely
    static volatile boolean railsLoose;

    public static boolean matches(BlockState world, BlockState target, Kind kind, String beat) {
        // A target block with no ALSO_OK entry gives a null lookup, and since a world block is
        // never null this test fails for it.
        if (world.getBlock() == ALSO_OK.get(target.getBlock())
            && world.hasProperty(net.minecraft.world.level.block.SlabBlock.TYPE)
            && world.getValue(net.minecraft.world.level.block.SlabBlock.TYPE)
                == net.minecraft.world.level.block.state.properties.SlabType.DOUBLE)
            return true;
        if (target.is(Blocks.FLOWER_POT)
            && world.getBlock() instanceof net.minecraft.world.level.block.FlowerPotBlock)
            return true; // any pot, filled or not
        // chiseled bookshelves: facing must match; "books" steps need at least the target's book count
        if (target.getBlock() instanceof net.minecraft.world.level.block.ChiseledBookShelfBlock
            && world.getBlock() instanceof net.minecraft.world.level.block.ChiseledBookShelfBlock) {
            if (world.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)
                != target.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING))
                return false;
            // Outside "books" steps, only the facing is compared.
            return !beat.equals("books") || books(world) >= books(target);
        }
        // dirt and grass stand in for each other
        boolean wDirt = world.is(Blocks.DIRT) || world.is(Blocks.GRASS_BLOCK);
        boolean tDirt = target.is(Blocks.DIRT) || target.is(Blocks.GRASS_BLOCK);
        if (wDirt && tDirt) return true;
        // different block objects still match by registry name or by shared item
        if (world.getBlock() != target.getBlock()) {
            boolean sameName = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(world.getBlock())
                .equals(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(target.getBlock()));
            var wi = world.getBlock().asItem();
            boolean sameItem = wi != net.minecraft.world.item.Items.AIR && wi == target.getBlock().asItem();
            return sameName || sameItem;
        }
        // railsLoose is a static flag set by updateRails. While it is on, any rail state passes
        // for any rail target.
        if (railsLoose && target.getBlock() instanceof net.minecraft.world.level.block.BaseRailBlock) return true;
        // Fences, panes, walls and redstone wire skip their connection properties.
        boolean sides = target.getBlock() instanceof net.minecraft.world.level.block.CrossCollisionBlock
            || target.getBlock() instanceof net.minecraft.world.level.block.WallBlock
            || target.getBlock() instanceof net.minecraft.world.level.block.RedstoneWireBlock;
        for (var e : props(target)) {
            String n = e.getKey().getName();
            // A property in LOOSE is ignored unless the step's kind is the one that checks it.
            // OPEN checks open and GROW checks age. EXTINGUISH fails only on a lit mismatch.
            if (LOOSE.contains(n)) {
                if (kind == Kind.OPEN && n.equals("open")) { if (!world.getValue(e.getKey()).equals(e.getValue())) return false; continue; }
                if (kind == Kind.GROW && n.equals("age")) { if (!world.getValue(e.getKey()).equals(e.getValue())) return false; continue; }
                if (kind == Kind.EXTINGUISH && n.equals("lit") && !world.getValue(e.getKey()).equals(e.getValue())) return false;
                continue;
            }
            // Stack counts pass when the world holds at least the target's count. Example: target
            // candles=2 accepts 2, 3 or 4.
            if (COUNTS.contains(n)) { if ((Integer) world.getValue(e.getKey()) < (Integer) e.getValue()) return false; } // more is fine
            else if ((sides && CONNECTIONS.contains(n))
                    || (n.equals("shape") && target.getBlock() instanceof net.minecraft.world.level.block.StairBlock)
                    || (n.equals("type") && target.getBlock() instanceof net.minecraft.world.level.block.ChestBlock)
                    // an open trapdoor's half is not checked
                    || (n.equals("half") && target.getBlock() instanceof net.minecraft.world.level.block.TrapDoorBlock
                        && target.getValue(net.minecraft.world.level.block.TrapDoorBlock.OPEN))
                    || (n.equals("facing") && target.getBlock() instanceof net.minecraft.world.level.block.TrapDoorBlock)
                    // fence gates only need the same axis
                    || (n.equals("facing") && target.getBlock() instanceof net.minecraft.world.level.block.FenceGateBlock
                        && ((net.minecraft.core.Direction) world.getValue(e.getKey())).getAxis() == ((net.minecraft.core.Direction) e.getValue()).getAxis())
                    // campfires, stonecutters and anvils may also face the opposite way
                    || (n.equals("facing") && (target.getBlock() instanceof net.minecraft.world.level.block.CampfireBlock
                        || target.getBlock() instanceof net.minecraft.world.level.block.StonecutterBlock
                        || target.getBlock() instanceof net.minecraft.world.level.block.AnvilBlock)
                        && world.getValue(e.getKey()) == ((net.minecraft.core.Direction) e.getValue()).getOpposite())) continue;
            else if (!world.getValue(e.getKey()).equals(e.getValue())) return false;
        }
        return true;
    }

    /** Whether a cell of the step is done in the world. */
    public boolean cellDone(net.minecraft.world.level.Level level, Step step, int[] cell) {
        net.minecraft.core.BlockPos pos = worldPos(cell);
        BlockState w = level.getBlockState(pos);
        return switch (step.kind) {
            // Any solid, non-replaceable block counts as scaffolding, whatever the palette says.
            case SCAFFOLD -> !w.isAir() && !w.canBeReplaced();
            // a dig cell also counts when it already holds its final block
            case CLEAR -> w.isAir() || w.canBeReplaced() || (step.beat.equals("dig") && finalMatches(w, cell));
            case ENTITY -> {
                var box = new net.minecraft.world.phys.AABB(pos).inflate(0.25);
                if (step.beat.equals("painting"))
                    yield !level.getEntitiesOfClass(net.minecraft.world.entity.decoration.painting.Painting.class, box).isEmpty();
                // item frames: at the payload's position and facing when it gives them
                var o = step.entity;
                net.minecraft.core.BlockPos at = pos;
                net.minecraft.core.Direction want = null;
                if (o != null && o.has("x")) {
                    at = worldPos(new int[]{o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt(), 0});
                    var d = net.minecraft.core.Direction.byName(o.has("facing") ? o.get("facing").getAsString() : "south");
                    // The facing defaults to south and goes through turn(), so it follows the
                    // build's mirror and rotation.
                    want = turn(d == null ? net.minecraft.core.Direction.SOUTH : d);
                }
                net.minecraft.core.BlockPos fAt = at; net.minecraft.core.Direction fWant = want;
                java.util.function.Predicate<net.minecraft.world.entity.decoration.ItemFrame> right =
                    f -> f.getPos().equals(fAt) && (fWant == null || f.getDirection() == fWant);
                var around = new net.minecraft.world.phys.AABB(at).inflate(0.25);
                if (step.beat.equals("frameitem"))
                    yield !level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ItemFrame.class, around,
                        f -> right.test(f) && !f.getItem().isEmpty()).isEmpty();
                yield !level.getEntitiesOfClass(net.minecraft.world.entity.decoration.ItemFrame.class, around, right).isEmpty();
            }
            // a SET step checks the block and then its one property exactly
            case SET -> {
                BlockState t = target(cell);
                // The block must match first. If the target has no property named prop, matching
                // the block is enough.
                if (t == null || !matches(w, t, Kind.PLACE, "")) yield false;
                for (var pr : t.getProperties())
                    if (pr.getName().equals(step.prop))
                        yield w.hasProperty(pr) && w.getValue(pr).equals(t.getValue(pr));
                yield true;
            }
            default -> {
                BlockState t = target(cell);
                yield t != null && matches(w, t, step.kind, step.beat);
            }
        };
    }

    /** Whether a path or farmland cell first needs dirt or grass under the tool. */
    public boolean needsDirt(net.minecraft.world.level.Level level, int[] cell) {
        BlockState t = target(cell);
        if (t == null) return false;
        boolean path = t.is(Blocks.DIRT_PATH), farm = t.is(Blocks.FARMLAND);
        if (!path && !farm) return false;
        BlockState w = level.getBlockState(worldPos(cell));
        if (w.is(t.getBlock()) || w.is(Blocks.GRASS_BLOCK) || w.is(Blocks.DIRT)
            || w.is(Blocks.COARSE_DIRT) || w.is(Blocks.ROOTED_DIRT)) return false; // done or workable
        if (path && (w.is(Blocks.PODZOL) || w.is(Blocks.MYCELIUM))) return false;
        if (farm && w.is(Blocks.DIRT_PATH)) return false;
        return true;
    }

    /** How many undone cells of a "path" or "till" step need dirt first. */
    public int needsDirtCount(net.minecraft.world.level.Level level, Step step) {
        if (!("path".equals(step.beat) || "till".equals(step.beat))) return 0;
        int n = 0;
        for (int[] c : step.cells) if (!cellDone(level, step, c) && needsDirt(level, c)) n++;
        return n;
    }

    /** Loosen rail matching while any planned rail cell holds no rail. */
    private List<int[]> railCells;
    public void updateRails(net.minecraft.world.level.Level level) {
        // Rail cells are collected once, under the rotation and mirror in effect at that time.
        if (railCells == null) {
            railCells = new java.util.ArrayList<>();
            for (Step s : steps) if (s.kind == Kind.PLACE)
                for (int[] c : s.cells) {
                    BlockState t = target(c);
                    if (t != null && t.getBlock() instanceof net.minecraft.world.level.block.BaseRailBlock) railCells.add(c);
                }
        }
        boolean loose = false;
        for (int[] c : railCells)
            if (!(level.getBlockState(worldPos(c)).getBlock() instanceof net.minecraft.world.level.block.BaseRailBlock)) { loose = true; break; }
        // railsLoose is static, so the most recent call affects matching for every guide.
        railsLoose = loose;
    }

    /** Whether a PLACE/SCAFFOLD cell currently holds a wrong block. */
    public boolean cellWrong(net.minecraft.world.level.Level level, Step step, int[] cell) {
        if (step.kind != Kind.PLACE && step.kind != Kind.SCAFFOLD) return false;
        BlockState w = level.getBlockState(worldPos(cell));
        // Air is never wrong, only undone.
        if (w.isAir()) return false;
        if (w.canBeReplaced()) {
            // a replaceable block is only wrong where the plan wants a different plant
            if (step.kind != Kind.SCAFFOLD && w.getFluidState().isEmpty()) { BlockState t0 = target(cell); return t0 != null && isPlant(t0) && !matches(w, t0, step.kind, step.beat); }
            return false;
        }
        if (step.kind == Kind.SCAFFOLD) return false;
        // ground rows and below are never flagged
        if (cell[1] <= surfaceY) return false;
        if ((step.beat.equals("potfill") || step.beat.equals("layer"))
            && w.getBlock() instanceof net.minecraft.world.level.block.FlowerPotBlock) return false;
        if ((step.beat.equals("books") || step.beat.equals("layer"))
            && w.getBlock() instanceof net.minecraft.world.level.block.ChiseledBookShelfBlock) return false;
        BlockState t = target(cell);
        if (t == null) return false;
        // a partial stack of the right block is unfinished, not wrong
        if (w.getBlock() == t.getBlock())
            for (var pr : t.getProperties()) if (COUNTS.contains(pr.getName())) return false;
        return !matches(w, t, step.kind, step.beat);
    }

    /** Whether {@code w} matches the last PLACE target of the cell. */
    private boolean finalMatches(BlockState w, int[] cell) {
        // Searches from the last step backwards, so the first hit is the cell's final PLACE
        // target.
        for (int i = steps.size() - 1; i >= 0; i--) {
            Step s = steps.get(i);
            if (s.kind != Kind.PLACE) continue;
            for (int[] c : s.cells) if (c[0] == cell[0] && c[1] == cell[1] && c[2] == cell[2]) {
                BlockState t = target(c);
                return t != null && matches(w, t, Kind.PLACE, s.beat);
            }
        }
        return false;
    }

    private static int books(BlockState s) {
        int n = 0;
        // Counts occupied slots. States without a slot property add nothing.
        for (var p : net.minecraft.world.level.block.ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES)
            if (s.hasProperty(p) && s.getValue(p)) n++;
        return n;
    }

    // cells of the current step that became done since the previous refresh
    public final List<int[]> newlyDone = new ArrayList<>();
    private boolean[] lastDone;
    private int lastDoneStep = -1;
    /** When the current step was first shown. */
    public long stepShownAt = System.currentTimeMillis();

    /** Rescan player progress for the current step. Returns true when the step is complete and not held. */
    public boolean refresh(net.minecraft.world.level.Level level) {
        newlyDone.clear();
        Step s = step();
        Status st = new Status();
        if (s != null && s.kind == Kind.GOTO) {
            // World y of the target floor. Example: groundY 64, surfaceY 1, floorY 5 gives 68.
            double floor = groundY + s.floorY - surfaceY;
            st.total = 1;
            // "down" is done once the feet are at or below floor + 0.75. Otherwise the step is
            // done once they reach floor - 0.25, e.g. 67.75 for the floor at 68.
            st.done = s.beat.equals("down") ? (playerFeetY <= floor + 0.75 ? 1 : 0) : (playerFeetY >= floor - 0.25 ? 1 : 0);
        } else if (s != null) {
            // second halves (door uppers, bed heads) are not counted when other cells are
            st.total = s.kind == Kind.ENTITY ? 1 : placements(s);
            if (s.kind == Kind.ENTITY) {
                st.done = cellDone(level, s, s.cells[0]) ? 1 : 0;
            } else {
                // True only when the step contains second halves. Those cells are then still
                // tracked in now[] but left out of done.
                boolean halves = st.total < s.cells.length;
                boolean[] now = new boolean[s.cells.length];
                for (int i = 0; i < s.cells.length; i++) {
                    int[] c = s.cells[i];
                    boolean counts = !halves || !Guide.secondHalf(target(c));
                    if (cellDone(level, s, c)) { if (counts) st.done++; now[i] = true; }
                    else if (cellWrong(level, s, c)) st.wrong++;
                }
                // only compare against the previous scan of the same step
                if (lastDoneStep == stepIndex && lastDone != null && lastDone.length == now.length)
                    for (int i = 0; i < now.length; i++)
                        if (now[i] && !lastDone[i]) newlyDone.add(s.cells[i]);
                lastDone = now;
                lastDoneStep = stepIndex;
            }
        }
        if (s != null && s.kind == Kind.SCAFFOLD && !st.complete()) {
            // a scaffold also counts as done once the following step is done
            if (stepIndex + 1 < steps.size() && stepDone(level, steps.get(stepIndex + 1)))
                st.done = st.total;
        }
        status = st;
        // Strays and the current step's wrong cells are merged by world position, so a cell
        // counted in both appears once.
        java.util.Set<Long> bad = new java.util.HashSet<>(strays);
        if (s != null && (s.kind == Kind.PLACE || s.kind == Kind.SCAFFOLD))
            for (int[] c : s.cells)
                if (cellWrong(level, s, c)) bad.add(worldPos(c).asLong());
        wrongCount = bad.size();
        // A held step stays held only while it is complete. Once it becomes incomplete, the next
        // completion is reported.
        if (!st.complete()) { held = false; finished = false; }
        return (st.complete() && !held);
    }

    /** Every cell of the step is done right now; an entity step needs only its one cell. */
    private boolean stepDone(net.minecraft.world.level.Level level, Step s) {
        if (s.kind == Kind.ENTITY) return cellDone(level, s, s.cells[0]);
        for (int[] c : s.cells) if (!cellDone(level, s, c)) return false;
        return true;
    }

    /** The target point for the floating marker: the nearest undone cell, or null. */
    public net.minecraft.world.phys.Vec3 nearestTodo(net.minecraft.world.level.Level level, net.minecraft.world.phys.Vec3 from) {
        Step s = step();
        if (s == null) return null;
        // GOTO and MILESTONE have no cells of their own to point at, so the marker points at the
        // following step.
        if ((s.kind == Kind.GOTO || s.kind == Kind.MILESTONE) && stepIndex + 1 < steps.size()) s = steps.get(stepIndex + 1);
        net.minecraft.world.phys.Vec3 best = null;
        double bestD = Double.MAX_VALUE;
        for (int[] c : s.cells) {
            // Entity cells stay as targets even when done, so an ENTITY step always yields a
            // point.
            if (s.kind != Kind.ENTITY && cellDone(level, s, c)) continue;
            net.minecraft.world.phys.Vec3 v = net.minecraft.world.phys.Vec3.atCenterOf(worldPos(c));
            double d = v.distanceToSqr(from);
            if (d < bestD) { bestD = d; best = v; }
        }
        return best;
    }

    public int reached = 0;          // furthest step reached without paging by hand
    public boolean everFinished = false;
    public boolean canPaste = false;
    public boolean announced = false;
    public boolean previewing = false;
    public boolean started = false;
    public Block treeLog = null;       // log block of the tree the build sits on
    public String treeSpecies = "";    // display word for the tree species
    public int[][] treeTrunk = null;   // trunk columns {x, z} in template cells
    public int treeBaseY = 0, treeHeight = 0;
    public net.minecraft.core.Direction hillFront = null; // hillside: the template's front face
    public int hillFrontCoord = 0;        // ...and its row/column in template cells
    public boolean onHill = false;
    public boolean onTree = false;
    public long finishedAt = 0;
    public int buildSecs = 0;
    int buildTicks = 0;

    /** Total block placements the whole template takes (second halves not counted). */
    public int blockCount() {
        int n = 0;
        for (Step s : steps) if (s.kind == Kind.PLACE) n += placements(s);
        return n;
    }

    public boolean onWater() { return waterLevel() != Integer.MIN_VALUE; }

    /** The template row of the water surface, or Integer.MIN_VALUE when the build is not on water. */
    public int waterLevel() {
        for (Step s : steps) {
            // The first "waterfind" or "lilypad" step decides. A lily pad sits one row above the
            // water.
            if ("waterfind".equals(s.beat) && s.cells.length > 0) return s.cells[0][1];
            if ("lilypad".equals(s.beat) && s.cells.length > 0) return s.cells[0][1] - 1;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * How far below the ground row the water surface lies. It is 0 when not on water.
     */
    public int aimDrop() { return onWater() ? waterLevel() - surfaceY : 0; }

    /** Seat the build against a cliff: the hill front faces {@code out} and lands one block out from {@code cliff}. */
    public void placeOnHill(BlockPos cliff, Direction out, int groundBlockY) {
        Direction eff = mirrored && hillFront.getAxis() == Direction.Axis.X ? hillFront.getOpposite() : hillFront;
        int turns = 0;
        while (eff != out && turns < 4) { eff = eff.getClockWise(); turns++; }
        rotation = Rotation.values()[turns % 4];
        groundY = groundBlockY;
        centerX = cliff.getX(); centerZ = cliff.getZ();
        layout();
        // shift so the middle of the hill front sits next to the cliff
        int[] ref = hillFront.getAxis() == Direction.Axis.X ? new int[]{hillFrontCoord, surfaceY, sizeZ / 2, 0}
            : new int[]{sizeX / 2, surfaceY, hillFrontCoord, 0};
        BlockPos at = worldPos(ref);
        BlockPos want = cliff.relative(out);
        centerX += want.getX() - at.getX();
        centerZ += want.getZ() - at.getZ();
        // The second layout applies the shifted center, which also clears the ghosts and strays
        // from the first one.
        layout();
    }

    /** Label for the tree the build needs, e.g. "an oak tree". */
    public String treeWanted() {
        // Four or more trunk columns count as a 2x2 trunk.
        boolean big = treeTrunk != null && treeTrunk.length >= 4;
        String sp = treeSpecies.isEmpty() ? "" : treeSpecies + " ";
        // "an" is used only for a lowercase vowel start. Example: "oak" gives "an oak tree". An
        // empty species gives "a tree".
        return big ? "a big " + sp + "tree (2x2 trunk)" : (sp.matches("^[aeiou].*") ? "an " : "a ") + sp + "tree";
    }

    /** Seat the build on a tree whose trunk's minimum corner is at {@code wx0, wz0}, base at {@code wBaseY}. */
    public void placeOnTree(int wx0, int wz0, int wBaseY, Direction toward) {
        placeFacing(new BlockPos(wx0, wBaseY, wz0), toward);
        // Lands template row treeBaseY on world y wBaseY, since worldPos adds groundY - surfaceY.
        groundY = wBaseY - treeBaseY + surfaceY;
        layout();
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        for (int[] t : treeTrunk) {
            BlockPos p = worldPos(new int[]{t[0], treeBaseY, t[1], 0});
            minX = Math.min(minX, p.getX()); minZ = Math.min(minZ, p.getZ());
        }
        // Shifts the build so the minimum corner of the rotated trunk columns lands on wx0, wz0.
        centerX += wx0 - minX; centerZ += wz0 - minZ;
        layout();
    }

    /** How many placements build this step (second halves excluded unless the step has nothing else). */
    int placements(Step s) {
        int n = 0;
        for (int[] c : s.cells) if (!secondHalf(target(c))) n++;
        // A step made only of second halves, such as one that holds only a door's upper half,
        // counts all of its cells instead of zero.
        return n == 0 ? s.cells.length : n;
    }

    /** A door/plant upper half or a bed head. */
    static boolean secondHalf(BlockState t) {
        if (t == null) return false;
        if (t.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF)
            && t.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.DOUBLE_BLOCK_HALF)
                == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER)
            return true;
        return t.getBlock() instanceof net.minecraft.world.level.block.BedBlock
            && t.getValue(net.minecraft.world.level.block.BedBlock.PART)
                == net.minecraft.world.level.block.state.properties.BedPart.HEAD;
    }

    public void restart() {
        go(0, false);
        reached = 0; everFinished = false; finished = false; finishedAt = 0;
        // Dropping lastDone keeps the first scan after a restart from reporting anything as newly
        // done.
        lastDone = null;
    }

    /** Go to a step. byHand = the player paged here: the step is held and {@link #reached} is left alone. */
    public void go(int index, boolean byHand) {
        int before = stepIndex;
        // Clamped into range. With no steps this yields 0.
        stepIndex = Math.max(0, Math.min(index, steps.size() - 1));
        if (!byHand) reached = Math.max(reached, stepIndex);
        // The shown time resets only when the step actually changes.
        if (stepIndex != before) stepShownAt = System.currentTimeMillis();
        finished = false;
        held = byHand;
    }
}
