/*
 * Lets falling ice carry a synced boolean flag that bossRefactorTF$markVisualOnly sets; once it is
 * set, the ice's own tick is cancelled at its head and replaced by a short fall loop. The false
 * default, the save and the load each run at the tail of the matching FallingIce method, so
 * unmarked ice acts as before and marked ice stays marked after loading.
 */
package com.cyvebex.bossrefactortf.mixin.boss;

import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiFallingIceAccess;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.projectile.FallingIce;

/**
 * Adds a visual-only mode to falling ice: it falls, shows particles and breaks on landing in place of its normal tick.
 */
@Mixin(value = FallingIce.class, remap = false)
public abstract class FallingIceMixin extends Entity implements AlphaYetiFallingIceAccess {
	/**
	 * Static, so the key is registered once for FallingIce, and each instance keeps its own value
	 * under it.
	 */
	@Unique
	private static final EntityDataAccessor<Boolean> BOSS_REFACTOR_TF$VISUAL_ONLY = SynchedEntityData.m_135353_(FallingIce.class, EntityDataSerializers.f_135035_);

	protected FallingIceMixin(EntityType<?> entityType, Level level) {
		super(entityType, level);
	}

	@Inject(method = {"defineSynchedData", "m_8097_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$defineVisualOnlyData(CallbackInfo callback) {
		// The false default leaves every new ice on its normal tick until it is marked.
		this.m_20088_().m_135372_(BOSS_REFACTOR_TF$VISUAL_ONLY, false);
	}

	@Inject(method = {"tick", "m_8119_"}, at = @At("HEAD"), cancellable = true, remap = false)
	private void bossRefactorTF$tickVisualOnly(CallbackInfo callback) {
		if (!this.m_20088_().m_135370_(BOSS_REFACTOR_TF$VISUAL_ONLY)) {
			return;
		}

		// Calls Entity's m_8119_ directly, so none of FallingIce's own tick body runs for marked
		// ice.
		super.m_8119_();

		if (!this.m_20068_()) {
			// With the 0.98 scaling at the end, y goes 0, -0.0392, -0.0776 and settles near -1.96,
			// where (v - 0.04) * 0.98 equals v.
			this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
		}

		this.m_6478_(MoverType.SELF, this.m_20184_());

		// The branches are exclusive: where m_5776_ is true, the ice only adds particles and is
		// never removed here.
		if (this.m_9236_().m_5776_()) {
			this.m_9236_().m_7106_(
					new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_50354_.m_49966_()),
					this.m_20185_(),
					this.m_20186_() + 0.5D,
					this.m_20189_(),
					0.0D,
					-0.25D,
					0.0D
			);
		} else if (this.m_20096_() || this.f_19863_) {
			this.m_9236_().m_46796_(2001, this.m_20183_(), Block.m_49956_(Blocks.f_50354_.m_49966_()));
			this.m_146870_();
			callback.cancel();
			// Returning skips the 0.98 scaling, since the entity was just removed.
			return;
		} else if (this.f_19797_ > 2400 || this.m_20186_() < this.m_9236_().m_141937_() - 64) {
			this.m_146870_();
		}

		this.m_20256_(this.m_20184_().m_82490_(0.98D));
		callback.cancel();
	}

	@Inject(method = {"addAdditionalSaveData", "m_7380_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$saveVisualOnly(CompoundTag tag, CallbackInfo callback) {
		tag.m_128379_("BossRefactorTFVisualOnly", this.m_20088_().m_135370_(BOSS_REFACTOR_TF$VISUAL_ONLY));
	}

	@Inject(method = {"readAdditionalSaveData", "m_7378_"}, at = @At("TAIL"), remap = false)
	private void bossRefactorTF$loadVisualOnly(CompoundTag tag, CallbackInfo callback) {
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$VISUAL_ONLY, tag.m_128471_("BossRefactorTFVisualOnly"));
	}

	@Override
	public void bossRefactorTF$markVisualOnly() {
		this.m_20088_().m_135381_(BOSS_REFACTOR_TF$VISUAL_ONLY, true);
	}
}
