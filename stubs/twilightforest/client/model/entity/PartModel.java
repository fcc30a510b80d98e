// Stand-in for Twilight Forest's models of multipart pieces: one part named after the piece.
package twilightforest.client.model.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.ListModel;
import net.minecraft.client.model.geom.ModelPart;
import twilightforest.entity.TFPart;

public class PartModel<T extends TFPart<?>> extends ListModel<T> {
    private final ModelPart body;

    public PartModel(String name) {
        body = new ModelPart(name, Map.of());
    }

    @Override
    public Iterable<ModelPart> m_6195_() { return List.of(body); }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        body.f_104204_ = netHeadYaw * ((float) Math.PI / 180.0F);
        body.f_104203_ = headPitch * ((float) Math.PI / 180.0F);
    }
}
