/*
 * Draws a line each frame from every living, linked Snow Queen summon in the client level to its
 * SnowQueen owner, during the stage after particles. Line width, colour, alpha and the maximum
 * distance come from the Snow Queen config. Each end sits at its entity's mid-height, taken from
 * partial-tick positions, and a pair is skipped when either end is beyond the distance limit.
 */
package com.cyvebex.bossrefactortf.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.cyvebex.bossrefactortf.boss.snowqueen.SnowQueenSummonAccess;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import twilightforest.entity.boss.SnowQueen;

@Mod.EventBusSubscriber(modid = "bossrefactortf", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SnowQueenLinkRenderer {
	private SnowQueenLinkRenderer() {
	}

	@SubscribeEvent
	public static void onRenderLevelStage(RenderLevelStageEvent event) {
		// The event fires for several stages; drawing only in AFTER_PARTICLES keeps each line to a
		// single draw per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
			return;
		}

		Minecraft minecraft = Minecraft.m_91087_();
		// Without a client level there are no entities to link, so nothing is drawn.
		if (minecraft.f_91073_ == null) {
			return;
		}

		BossRefactorTwilightForestConfig.SnowQueenConfig config = BossRefactorTwilightForestConfig.SNOW_QUEEN;
		Camera camera = event.getCamera();
		Vec3 cameraPos = camera.m_90583_();
		double maxDistance = config.linkMaximumRenderDistance.get();
		// Squared distances are compared in the loop, which avoids a square root; for example, a
		// limit of 64 becomes 4096.
		double maxDistanceSq = maxDistance * maxDistance;
		float partialTick = event.getPartialTick();
		PoseStack poseStack = event.getPoseStack();
		MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
		RenderType renderType = RenderType.m_269399_(config.linkLineWidth.get());
		// Config channels are divided by 255, so 255 maps to 1.0 and 128 to about 0.502.
		float red = config.linkRed.get() / 255.0F;
		float green = config.linkGreen.get() / 255.0F;
		float blue = config.linkBlue.get() / 255.0F;
		float alpha = config.linkAlpha.get() / 255.0F;

		// The pose is saved here and restored after the loop, so the camera offset applied next
		// stays inside this method.
		poseStack.m_85836_();
		poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

		for (Entity entity : minecraft.f_91073_.m_104735_()) {
			// A line is drawn only for an entity that is living, implements SnowQueenSummonAccess,
			// passes the m_6084_ check, reports a link and has a positive owner id; an id of 0 or
			// below means no owner.
			if (!(entity instanceof LivingEntity summon)
					|| !(entity instanceof SnowQueenSummonAccess summonAccess)
					|| !summon.m_6084_()
					|| !summonAccess.bossRefactorTF$isSnowQueenLinked()
					|| summonAccess.bossRefactorTF$getSnowQueenOwnerEntityId() <= 0) {
				continue;
			}

			// The owner is looked up by id in the client level and skipped if the id resolves to
			// nothing, to a non-SnowQueen, or to an entity failing m_6084_.
			Entity ownerEntity = minecraft.f_91073_.m_6815_(summonAccess.bossRefactorTF$getSnowQueenOwnerEntityId());
			if (!(ownerEntity instanceof SnowQueen owner) || !owner.m_6084_()) {
				continue;
			}

			Vec3 summonPos = interpolatedCenter(summon, partialTick);
			Vec3 ownerPos = interpolatedCenter(owner, partialTick);
			// Both ends must be within range, so a summon near the camera whose owner is far away
			// gets no line.
			if (summonPos.m_82557_(cameraPos) > maxDistanceSq
					|| ownerPos.m_82557_(cameraPos) > maxDistanceSq) {
				continue;
			}

			VertexConsumer buffer = bufferSource.m_6299_(renderType);
			vertex(poseStack, buffer, ownerPos, red, green, blue, alpha);
			vertex(poseStack, buffer, summonPos, red, green, blue, alpha);
			bufferSource.m_109912_(renderType);
		}

		poseStack.m_85849_();
	}

	private static Vec3 interpolatedCenter(Entity entity, float partialTick) {
		// Each axis blends the previous-tick field with the current coordinate by partialTick, and
		// half the m_20206_ value is added to y to reach mid-height.
		return new Vec3(
				Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
				Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20206_() * 0.5D,
				Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
	}

	private static void vertex(
			PoseStack poseStack,
			VertexConsumer buffer,
			Vec3 position,
			float red,
			float green,
			float blue,
			float alpha) {
		// Positions go through the current pose matrix, which holds the negative camera offset, so
		// world coordinates end up relative to the camera.
		buffer.m_252986_(poseStack.m_85850_().m_252922_(), (float) position.f_82479_, (float) position.f_82480_,
				(float) position.f_82481_)
				.m_85950_(red, green, blue, alpha)
				.m_5752_();
	}
}
