#version 330

uniform sampler2D InSampler;

layout(std140) uniform SpiderSenseConfig {
    float Intensity;
};

in vec2 texCoord;

out vec4 fragColor;

// Tints the screen red in proportion to the Spider-Sense envelope.
void main() {
    vec4 color = texture(InSampler, texCoord);
    vec3 tinted = color.rgb * vec3(1.0, 0.4, 0.4);
    fragColor = vec4(mix(color.rgb, tinted, Intensity), color.a);
}
