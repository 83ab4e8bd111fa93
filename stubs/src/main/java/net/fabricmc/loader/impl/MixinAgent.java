// Plain stand-in for Fabric Loader's mixin support: accessor mixins only (host stand-in, see README).
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * A Java agent that applies the mods' accessor mixins. It reads the mixin configs that each
 * fabric.mod.json on the class path names, and when a target class loads it adds the mixin
 * interface and, for each {@code @Accessor} method, a getter returning the target's field.
 */
public final class MixinAgent {
	private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
	private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";

	/** An accessor method of a mixin interface and the field it reads. */
	private record Accessor(String method, String descriptor, String field) {
	}

	/** One mixin interface and its accessors. */
	private record MixinClass(String name, List<Accessor> accessors) {
	}

	public static void premain(String args, Instrumentation instrumentation) throws IOException {
		// Target class (internal name) to the mixins applied to it.
		Map<String, List<MixinClass>> byTarget = new HashMap<>();
		for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
			JsonObject mod = readJson(url.openStream());
			if (!mod.has("mixins")) continue;
			for (JsonElement config : mod.getAsJsonArray("mixins")) {
				JsonObject mixins = readJson(ClassLoader.getSystemResourceAsStream(config.getAsString()));
				String pkg = mixins.get("package").getAsString().replace('.', '/');
				for (String side : List.of("mixins", "client")) {
					if (!mixins.has(side)) continue;
					for (JsonElement name : mixins.getAsJsonArray(side)) readMixin(pkg + "/" + name.getAsString(), byTarget);
				}
			}
		}
		instrumentation.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
					ProtectionDomain domain, byte[] bytes) {
				List<MixinClass> mixins = byTarget.get(className);
				return mixins == null ? null : apply(bytes, mixins);
			}
		});
	}

	private static JsonObject readJson(InputStream stream) throws IOException {
		try (Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	/** Reads a mixin class's bytes, without loading it, for its targets and accessors. */
	private static void readMixin(String name, Map<String, List<MixinClass>> byTarget) throws IOException {
		List<String> targets = new ArrayList<>();
		MixinClass mixin = new MixinClass(name, new ArrayList<>());
		try (InputStream in = ClassLoader.getSystemResourceAsStream(name + ".class")) {
			new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
				@Override
				public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
					if (!descriptor.equals(MIXIN)) return null;
					return new AnnotationVisitor(Opcodes.ASM9) {
						@Override
						public AnnotationVisitor visitArray(String key) {
							return new AnnotationVisitor(Opcodes.ASM9) {
								@Override
								public void visit(String unused, Object value) {
									// "value" holds classes, "targets" class names.
									targets.add(value instanceof Type type ? type.getInternalName() : ((String) value).replace('.', '/'));
								}
							};
						}
					};
				}

				@Override
				public MethodVisitor visitMethod(int access, String method, String descriptor, String signature, String[] exceptions) {
					return new MethodVisitor(Opcodes.ASM9) {
						@Override
						public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
							if (!annotation.equals(ACCESSOR)) return null;
							return new AnnotationVisitor(Opcodes.ASM9) {
								private String field;

								@Override
								public void visit(String key, Object value) {
									if (key.equals("value")) field = (String) value;
								}

								@Override
								public void visitEnd() {
									// Without a value the field is named after the method: getFoo or isFoo reads foo.
									if (field == null) {
										int skip = method.startsWith("get") ? 3 : method.startsWith("is") ? 2 : 0;
										field = Character.toLowerCase(method.charAt(skip)) + method.substring(skip + 1);
									}
									mixin.accessors().add(new Accessor(method, descriptor, field));
								}
							};
						}
					};
				}
			}, ClassReader.SKIP_CODE);
		}
		for (String target : targets) byTarget.computeIfAbsent(target, t -> new ArrayList<>()).add(mixin);
	}

	/** The target class with the mixin interfaces and their accessor getters added. */
	private static byte[] apply(byte[] bytes, List<MixinClass> mixins) {
		ClassReader reader = new ClassReader(bytes);
		ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
		reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
			private String owner;
			private final Map<String, String> fields = new HashMap<>();

			@Override
			public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
				owner = name;
				List<String> all = new ArrayList<>(List.of(interfaces));
				for (MixinClass mixin : mixins) all.add(mixin.name());
				super.visit(version, access, name, signature, superName, all.toArray(String[]::new));
			}

			@Override
			public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
				fields.put(name, descriptor);
				return super.visitField(access, name, descriptor, signature, value);
			}

			@Override
			public void visitEnd() {
				for (MixinClass mixin : mixins) {
					for (Accessor accessor : mixin.accessors()) {
						MethodVisitor getter = super.visitMethod(Opcodes.ACC_PUBLIC, accessor.method(), accessor.descriptor(), null, null);
						getter.visitCode();
						getter.visitVarInsn(Opcodes.ALOAD, 0);
						getter.visitFieldInsn(Opcodes.GETFIELD, owner, accessor.field(), fields.get(accessor.field()));
						getter.visitInsn(Type.getReturnType(accessor.descriptor()).getOpcode(Opcodes.IRETURN));
						getter.visitMaxs(0, 0);
						getter.visitEnd();
					}
				}
				super.visitEnd();
			}
		}, 0);
		return writer.toByteArray();
	}

	private MixinAgent() {
	}
}
