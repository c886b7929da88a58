package de.solvibex.mevo.abilities.racial.avatarwisp;

import de.solvibex.mevo.attachments.AttachmentRegistry;
import de.solvibex.mevo.attachments.PlayerMevoData;
import de.solvibex.mevo.network.PacketHandler;
import de.solvibex.mevo.shapeshifting.RaceShapeManager;
import de.solvibex.mevo.shapeshifting.ShapeShiftingUtil;
import de.solvibex.mevo.shapeshifting.TransformData;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

//свойства записи(record) в том, что:
//все поля автоматически становятся private final
//автоматически создаётся конструктор, который принимает все поля в определённом порядке
//автоматически создаются геттеры для каждого поля
//автоматически генерируется hashCode() — метод для сравнения объектов по содержимому
//автоматически генерируется equals() — метод для сравнения записей
//автоматически генерируется toString() — метод для удобного вывода записи
//запись можно объявить как вложенный класс внутри другого класса. 
//Это делает запись приватной деталью реализации класса и скрывает её от внешнего мира.

public class WispFormManager {

    /**
     * Snapshot taken on entry and read back on exit. bodyEntityUUID is null when no shell was
     * spawned, for example when the player was in a "player:" shape or the shape key is not a
     * registered entity type.
     */
    public record WispFormSession(
            UUID playerUUID,
            UUID bodyEntityUUID,   // UUID оболочки тела (сущность на месте игрока)
            Vec3 bodyPosition,     // Позиция тела
            float bodyHealth,      // Здоровье тела в момент входа
            String originalShape   // Форма, в которой был игрок до перехода
    ) {
    }

    /**
     * Sessions are keyed by player UUID and held only in this static map. Having an entry is what
     * counts as being in wisp form, and only exit removes one.
     */
    private static final Map<UUID, WispFormSession> ACTIVE_SESSIONS = new HashMap<>();

    // Измерение, в котором осталось тело
    private static final Map<UUID, ResourceKey<Level>> BODY_DIMENSIONS = new HashMap<>();

    public static final int MANA_PER_TICK = 0;

    /**
     * Переводит игрока в форму духа.
     * Спавнит оболочку тела на месте, где стоял игрок.
     *
     * @return true, если вход успешен
     */
    public static boolean enter(ServerPlayer player) {
        // Only one session per player. A second call returns false before another shell is spawned
        // or the stored health is overwritten.
        if (ACTIVE_SESSIONS.containsKey(player.getUUID())) return false;

        if (!(player.level() instanceof ServerLevel serverLevel)) return false;

        PlayerMevoData data = player.getData(AttachmentRegistry.PLAYER_MEVO_DATA.get());

        // Сохраняем текущую форму
        String currentShape = ((TransformData) player).getCurrentShape();

        // Спавним оболочку тела: берём текущую форму и "замораживаем" на месте
        Entity bodyShell = spawnBodyShell(player, serverLevel, currentShape);
        // Entering still succeeds without a shell. The null UUID makes exit skip the discard step.
        UUID bodyUUID = bodyShell != null ? bodyShell.getUUID() : null;

        WispFormSession session = new WispFormSession(
                player.getUUID(),
                bodyUUID,
                player.position(),
                player.getHealth(),
                currentShape
        );
        ACTIVE_SESSIONS.put(player.getUUID(), session);
        // The dimension is stored beside the session so exit can teleport back and find the shell
        // even after the wisp changes dimension.
        BODY_DIMENSIONS.put(player.getUUID(), serverLevel.dimension());

        // Переключаем форму на wisp
        ShapeShiftingUtil.shapeShift(player, "mevo:wisp");

        // Синхронизируем атачмент клиенту
        PacketHandler.syncPlayerData(player);

        player.displayClientMessage(
                Component.literal("You leave your body behind and drift as a wisp...")
                        .withColor(0xFF88CCFF),
                true
        );
        return true;
    }

    /**
     * Спавнит оболочку тела (неподвижную копию игрока в его текущей форме).
     *
     * @return спавненная сущность, или null если не удалось
     */
    private static Entity spawnBodyShell(ServerPlayer player, ServerLevel level, String shapeKey) {
        // Для формы игрока оболочка не создаётся.
        if (shapeKey == null || shapeKey.startsWith("player:")) return null;

        // Shape keys are treated as entity type ids. A key that fails to parse, or names no
        // registered type, yields no shell rather than an error.
        ResourceLocation entityId = ResourceLocation.tryParse(shapeKey);
        if (entityId == null) return null;

        Optional<EntityType<?>> typeOpt =
                BuiltInRegistries.ENTITY_TYPE.getOptional(entityId);
        if (typeOpt.isEmpty()) return null;

        Entity entity = typeOpt.get().create(level);
        if (entity == null) return null;

        entity.setPos(player.getX(), player.getY(), player.getZ());
        entity.setYRot(player.getYRot());

        // Only a Mob has AI to switch off. Other entity types are just made invulnerable and
        // gravity-free.
        if (entity instanceof Mob mob) {
            mob.setNoAi(true);   // оболочка не двигается
        }
        entity.setInvulnerable(true);
        entity.setNoGravity(true);

        // Position and rotation are set before adding, so the shell appears where the player
        // stood.
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * Возвращает игрока из формы духа в тело.
     */
    public static void exit(ServerPlayer player) {
        // The session is removed first, so a second exit call for the same player returns at once.
        WispFormSession session = ACTIVE_SESSIONS.remove(player.getUUID());
        if (session == null) return;

        ResourceKey<Level> bodyDim = BODY_DIMENSIONS.remove(player.getUUID());
        if (!(player.level() instanceof ServerLevel currentLevel)) return;
        // Falls back to the player's current level when no dimension was stored or that level is
        // not loaded.
        ServerLevel serverLevel = bodyDim != null ? currentLevel.getServer().getLevel(bodyDim) : null;
        if (serverLevel == null) serverLevel = currentLevel;

        // Возвращаем игрока в позицию тела
        Vec3 pos = session.bodyPosition();
        // Only the position is restored. The player keeps the facing they have as a wisp.
        player.teleportTo(serverLevel, pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());

        // Восстанавливаем здоровье тела
        player.setHealth(session.bodyHealth());

        // Удаляем оболочку тела из мира
        if (session.bodyEntityUUID() != null) {
            // The shell is looked up in the body's level, which the player has just been
            // teleported into.
            Entity body = serverLevel.getEntity(session.bodyEntityUUID());
            if (body != null) body.discard();
        }

        // Возвращаем расовую форму игрока
        RaceShapeManager.applyShapeForRace(player);

        // Синхронизируем атачмент
        PacketHandler.syncPlayerData(player);

        player.displayClientMessage(
                Component.literal("You return to your body.")
                        .withColor(0xFF88CCFF),
                true
        );
    }

    /**
     * Проверяет, находится ли игрок в форме духа.
     */
    public static boolean isInWispForm(UUID playerUUID) {
        return ACTIVE_SESSIONS.containsKey(playerUUID);
    }

    public static boolean isInWispForm(ServerPlayer player) {
        return ACTIVE_SESSIONS.containsKey(player.getUUID());
    }

    /**
     * Возвращает сессию форма духа игрока (позиция тела, здоровье и пр.), или null.
     */
    public static WispFormSession getSession(UUID playerUUID) {
        return ACTIVE_SESSIONS.get(playerUUID);
    }
}
