// Stand-in for the host (Minecraft/NeoForge): a plain replacement of what Monster Evolution calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<WorldCoordinates> {
    private final boolean centerCorrect;

    public Vec3Argument(boolean centerCorrect) {
        this.centerCorrect = centerCorrect;
    }

    public static Vec3Argument vec3() { return new Vec3Argument(true); }
    public static Vec3Argument vec3(boolean centerCorrect) { return new Vec3Argument(centerCorrect); }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, WorldCoordinates.class).getPosition(context.getSource());
    }

    @Override
    public WorldCoordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Three coordinates are needed", reader.getString(), start);
                reader.skip();
            }
            String word = reader.readUnquotedString();
            // Only ~ and plain numbers are read; a ^ local coordinate, which the game accepts,
            // fails here as not a coordinate.
            relative[i] = word.startsWith("~");
            String number = relative[i] ? word.substring(1) : word;
            try {
                value[i] = number.isEmpty() ? 0 : Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Not a coordinate", reader.getString(), start);
            }
            // a whole block number means the middle of that block, across (as the game does for x and z)
            if (!relative[i] && i != 1 && centerCorrect && !number.contains(".")) value[i] += 0.5;
        }
        return new WorldCoordinates(value[0], value[1], value[2], relative[0], relative[1], relative[2]);
    }
}
