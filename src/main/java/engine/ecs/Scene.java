/*
 * Base class for a game scene: it owns an ECS world, a settings collection, a primary camera, a
 * resource folder path and the audio sources it has created, and it turns bitmaps, wave data and
 * file names into device textures, sounds, meshes and cube maps. The game calls SetGame first,
 * which builds the camera entity and then runs OnSceneStart. After that, Update runs the ECS,
 * moves the audio listener to the camera and calls OnSceneUpdate, while Render clears the buffers
 * and lets the ECS draw. Most resource helpers build a keyed wrapper and create device data only
 * when FoundResource reports false. Texture creation reads its sampling and wrapping modes from
 * the same settings the ECS receives each frame.
 */
package engine.ecs;

import engine.audio.AudioDevice;
import engine.audio.Sound;
import engine.audio.WaveData;
import engine.core.DisplayDevice;
import engine.core.Game;
import engine.core.InputDevice;
import engine.rendering.CubeMap;
import engine.rendering.HeightMap;
import engine.rendering.Mesh;
import engine.rendering.RenderDevice;
import engine.rendering.TextAtlas;
import engine.rendering.Texture;
import engine.rendering.Vertex;
import engine.rendering.VertexList;
import engine.rendering.meshLoading.IndexedModel;
import engine.rendering.meshLoading.ModelLoader;
import engine.rendering.meshLoading.modelFormats.OBJModel;
import engine.rendering.meshLoading.modelFormats.XModel;

import executing.components.AudioSource;
import executing.components.Projection;
import executing.components.Transformation;

import jamJar.core.Array;
import jamJar.core.Console;
import jamJar.core.Util;
import jamJar.core.dataStructures.Pair;
import jamJar.core.dataStructures.VariableCollection;
import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.fileManagement.FileSystem;
import jamJar.core.math.Math;
import jamJar.core.math.matrices.Matrix4f;
import jamJar.core.math.vectors.Vector2f;
import jamJar.core.math.vectors.Vector3f;
import jamJar.core.math.vectors.Vector4f;
import jamJar.rendering.Bitmap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

public abstract class Scene
{
    /**
     * m_game stays null until SetGame. Every device, graphics and scene-change helper goes through
     * it, so calling them earlier fails with a NullPointerException.
     */
    private Game m_game;

    /**
     * The ECS holds the scene's entities and systems. Update and Render hand it the settings
     * collection together with the devices.
     */
    private final ECS              m_ecs;
    /**
     * These settings are shared by the ECS, which receives them every frame, and by texture
     * creation, which reads SamplingMode and WrappingMode at the moment a device texture is built.
     */
    private final VariableCollection m_settings;
    private Camera                 m_camera;
    /**
     * Base folder for every Load helper, which appends "/textures/", "/sounds/" or "/models/" and
     * the file name. With the default "./res/", a texture named "a.png" is read from
     * "./res//textures/a.png".
     */
    private String                 m_filePath;
    /**
     * Sources from CreateAudioSource are kept here so that ClearScene can stop them and delete
     * them on the audio device.
     */
    private final ArrayList<AudioSource> m_sources;

    public Scene()
    {
        m_ecs = new ECS();
        m_settings = new VariableCollection();
        // These are the default modes read by CreateTexture and LoadTexture, and cube maps use
        // only the sampling mode. Changing them later affects only device textures created
        // afterwards.
        m_settings.SetVariable("SamplingMode", RenderDevice.SamplingMode.LINEAR);
        m_settings.SetVariable("WrappingMode", RenderDevice.WrappingMode.TILED);

        // Registration goes to the static ModelLoader, so it is repeated for every Scene
        // constructed. LoadMesh loads models through ModelLoader with these two formats
        // registered.
        ModelLoader.AddModelFormat("OBJ", OBJModel.class);
        ModelLoader.AddModelFormat("X", XModel.class);

        m_filePath = "./res/";

        m_sources = new ArrayList<>();
    }

    private Game GetGame() { return m_game; }

    /**
     * This must run before Update, Render or any device access: all of them go through the game,
     * and Update reads m_camera. The camera is created here because its aspect ratio comes from
     * the game. OnSceneStart runs last, so the camera already exists inside it. A scene already
     * started resumes as it was when the game returns to it.
     */
    public void SetGame(Game game)
    {
        if(m_game != null)
            return;

        m_game = game;

        m_camera = CreateCamera(new Projection(70.0f, GetGame().GraphicsAspectRatio(), 0.1f, 1000.0f));
        SetCamera(m_camera);

        OnSceneStart();
    }

    public void Exit()
    {
        // The game is switched to an empty scene before it is asked to exit. This scene's
        // OnSceneExit hook runs only after both calls return.
        ChangeScene(EmptyScene.class);

        GetGame().Exit();
        OnSceneExit();
    }

    protected abstract void OnSceneStart();

    protected abstract void OnSceneUpdate(InputDevice input, float delta);

    protected abstract void OnSceneExit();

    private RenderDevice GetRenderDevice() { return GetGame().GetRenderDevice(); }

    private AudioDevice GetAudioDevice() { return GetGame().GetAudioDevice(); }

    public final void Update(DisplayDevice display, InputDevice input, float delta)
    {
        // Systems update first, so the listener follows the camera position as moved in this
        // frame, and OnSceneUpdate sees this frame's ECS results.
        m_ecs.Update(m_settings, display, input, delta);
        GetAudioDevice().SetListenerPosition(m_camera.GetTransformation().GetPosition());
        OnSceneUpdate(input, delta);
    }

    public final void Render(DisplayDevice display, RenderDevice device)
    {
        // Colour and depth are both cleared each frame before the ECS draws. No subclass hook runs
        // during rendering.
        device.ClearBuffer(RenderDevice.Buffer.COLOR_BUFFER);
        device.ClearBuffer(RenderDevice.Buffer.DEPTH_BUFFER);

        m_ecs.Render(m_settings, display, device);
    }

    public Vector3f GetMouseRay()
    {
        // Turns the mouse position into a world-space direction by undoing the projection and then
        // the view.
        Vector2f mousePosition = GetGame().GetMousePosition();

        // The mouse x and y become clip-space x and y, with z and w both set to 1. Only the x and
        // y of the unprojected point are kept.
        Vector4f clipCoords = new Vector4f(mousePosition, 1.0f, 1.0f);
        Matrix4f invertedProjection = m_camera.GetComponent(Projection.class).GetMatrix().Inverse();

        // Setting w to 0 makes the vector a direction, so the translation in the inverse view
        // matrix has no effect and only the camera's rotation applies.
        Vector4f eyeCoords = new Vector4f(invertedProjection.Transform(clipCoords).GetXY(), 1.0f, 0.0f);

        Matrix4f invertedViewMatrix = GetCamera().GetViewMatrix().Inverse();
        Vector4f worldCoords = invertedViewMatrix.Transform(eyeCoords);

        // The result is normalised to unit length and holds a direction only, not an origin.
        return worldCoords.GetXYZ().Normalize();
    }

    public final void SetClearColor(float r, float g, float b, float a)
    {
        // Each SetClearColor overload forwards to the render device, and the three-component ones
        // fix alpha at 1.
        GetRenderDevice().SetClearColor(new Vector4f(r, g, b, a));
    }

    public final void SetClearColor(float r, float g, float b)
    {
        GetRenderDevice().SetClearColor(new Vector4f(r, g, b, 1.0f));
    }

    public final void SetClearColor(Vector4f clearColor)
    {
        GetRenderDevice().SetClearColor(clearColor);
    }

    public final void SetClearColor(Vector3f clearColor)
    {
        GetRenderDevice().SetClearColor(new Vector4f(clearColor, 1.0f));
    }

    public final void AddToFilePath(String additionalPath)
    {
        // Appends the folder and a "/" to the current path, so "./res/" with "models" becomes
        // "./res/models/". Any slash inside the argument is kept as given.
        m_filePath += additionalPath + "/";
    }

    public final void SetFilePath(String filePath)
    {
        // The path is stored with its trailing "/" before the existence check. A path that does
        // not exist prints an error and ends the whole process with status 1 instead of throwing.
        m_filePath = filePath + "/";

        if(!FileSystem.PathExists(m_filePath))
        {
            Console.PrintError("The path \"" + filePath + "\" is invalid because it does not exist.");
            System.exit(1);
        }
    }

    public final void GoUpOneDirectory()
    {
        // "./res/" becomes "./res" and then "./", keeping the trailing "/" that AddToFilePath
        // adds to. A path with no "/" at all gives "".
        if(m_filePath.endsWith("/"))
            m_filePath = m_filePath.substring(0, m_filePath.length() - 1);

        m_filePath = m_filePath.substring(0, m_filePath.lastIndexOf("/") + 1);
    }

    public final Camera CreateCamera(Projection projection)
    {
        return CreateCamera(new Transformation(), projection);
    }

    public final Camera CreateCamera(Transformation transformation, Projection projection)
    {
        // The camera is an ordinary entity holding the given transformation and projection
        // components, wrapped in a Camera that keeps a reference to this scene.
        return new Camera(this, CreateEntity(transformation, projection));
    }

    public Camera GetCamera() { return m_camera; }

    public void SetCamera(Camera camera)
    {
        // This method assigns m_camera only when the camera already reports being primary; any
        // other camera only has SetAsPrimary called on it. SetGame assigns m_camera itself before
        // it calls this.
        if(!camera.IsPrimaryCamera())
            camera.SetAsPrimary();
        else
            m_camera = camera;
    }

    public final Entity CreateEntity(Component... components)
    {
        return m_ecs.CreateEntity(components);
    }

    public final Entity CopyEntity(Entity other)
    {
        return m_ecs.CopyEntity(other);
    }

    public final void FreeEntity(Entity entity)
    {
        m_ecs.FreeEntity(entity);
    }

    public final void ClearScene()
    {
        // Each source this scene created is stopped and deleted on the audio device before the
        // list is emptied, so those sources must not be used after a clear.
        for(AudioSource source : m_sources)
        {
            source.Stop();
            GetAudioDevice().DeleteSource(source);
        }

        m_sources.Clear();
        // The current camera is passed to the ECS along with the request to clear all entities.
        m_ecs.ClearAllEntities(m_camera);
    }

    public void Reset()
    {
        // The reset is requested for this object's runtime class, meaning the concrete subclass
        // and not Scene.
        GetGame().ResetScene(getClass());
    }

    public final <T extends ECSSystem> T UseSystem(Class<T> systemType)
    {
        // The ECS sets the scene, and so runs Setup, once when it creates the system.
        return m_ecs.UseSystem(this, systemType);
    }

    public final void DisableSystem(Class<?> systemType)
    {
        m_ecs.DisableSystem(systemType);
    }

    public final <T> T GetSetting(String name)
    {
        // The cast is unchecked, so a wrong type parameter fails with a ClassCastException only
        // where the caller uses the value.
        return (T)m_settings.GetVariable(name);
    }

    public final <T> T GetSetting(String name, T defaultValue)
    {
        return m_settings.GetVariable(name, defaultValue);
    }

    public final void SetSetting(String name, Object value)
    {
        m_settings.SetVariable(name, value);
    }

    public TextAtlas CreateFont(String name, Bitmap atlas, String data)
    {
        return new TextAtlas(name, atlas, data);
    }

    public TextAtlas LoadFont(String fileName)
    {
        StringBuilder text = new StringBuilder();

        // Reads "<path>/textures/<name>.fnt" as text and then "<path>/textures/<name>.png" as the
        // atlas bitmap, so both files must share one base name. That name also becomes the font's
        // name.
        try (BufferedReader reader = new BufferedReader(new FileReader(m_filePath + "/textures/" + fileName + ".fnt")))
        {
            String line;
            // Each line is re-terminated with "\n". A file that cannot be read fails the load.
            while((line = reader.readLine()) != null)
                text.append(line).append("\n");
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }

        return CreateFont(fileName, new Bitmap(m_filePath + "/textures/" + fileName + ".png"), text.toString());
    }

    public Sound CreateSound(WaveData waveData)
    {
        // The Sound is keyed by the wave data itself. A device sound, never converted to mono, is
        // created and attached only when FoundResource reports false.
        Sound sound = new Sound(waveData);

        if(!sound.FoundResource())
            sound.SetResource(GetAudioDevice().CreateSound(waveData, false));

        return sound;
    }

    public Sound LoadSound(String fileName)
    {
        return LoadSound(fileName, false);
    }

    public Sound LoadSound(String fileName, boolean convertToMono)
    {
        // Keyed by file name. The wave file under "sounds" is read and converted only in the
        // branch where FoundResource reports false, and otherwise the mono flag is not used.
        Sound sound = new Sound(fileName);

        if(!sound.FoundResource())
            sound.SetResource(GetAudioDevice().CreateSound(new WaveData(m_filePath + "/sounds/" + fileName), convertToMono));

        return sound;
    }

    public AudioSource CreateAudioSource(Sound sound)
    {
        // Tracked in m_sources so ClearScene can stop and delete it. Nothing in this class removes
        // a single source from that list.
        AudioSource audioSource = GetAudioDevice().CreateSource(sound);
        m_sources.Add(audioSource);

        return audioSource;
    }

    public Texture CreateTexture(Bitmap bitmap)
    {
        // Keyed by the bitmap. Pixels are uploaded as 8-bit RGBA with the sampling and wrapping
        // modes currently in the settings, and only when FoundResource reports false.
        Texture texture = new Texture(bitmap);

        if(!texture.FoundResource())
        {
            texture.SetResource(GetRenderDevice().CreateTexture(
                bitmap.GetWidth(),
                bitmap.GetHeight(),
                bitmap.ToRGBAByteArray(),
                RenderDevice.TextureType.TEXTURE_2D,
                RenderDevice.InternalPixelFormat.COLOR_RGBA_8,
                RenderDevice.PixelFormat.COLOR_RGBA,
                (RenderDevice.SamplingMode)m_settings.GetVariable("SamplingMode"),
                (RenderDevice.WrappingMode)m_settings.GetVariable("WrappingMode")
            ));
        }

        return texture;
    }

    public Texture LoadTexture(String fileName)
    {
        // Keyed by file name, so the bitmap under "textures" is read only when FoundResource
        // reports false. The modes come from the settings, as in CreateTexture.
        Texture texture = new Texture(fileName);

        if(!texture.FoundResource())
        {
            Bitmap bitmap = new Bitmap(m_filePath + "/textures/" + fileName);

            texture.SetResource(GetRenderDevice().CreateTexture(
                bitmap.GetWidth(),
                bitmap.GetHeight(),
                bitmap.ToRGBAByteArray(),
                RenderDevice.TextureType.TEXTURE_2D,
                RenderDevice.InternalPixelFormat.COLOR_RGBA_8,
                RenderDevice.PixelFormat.COLOR_RGBA,
                (RenderDevice.SamplingMode)m_settings.GetVariable("SamplingMode"),
                (RenderDevice.WrappingMode)m_settings.GetVariable("WrappingMode")
            ));
        }

        return texture;
    }

    public CubeMap CreateCubeMap(Bitmap left, Bitmap right, Bitmap bottom, Bitmap top, Bitmap back, Bitmap front)
    {
        // Face order is right, left, top, bottom, back, front, as LoadCubeMap hands them to the
        // device. InternalCubeMap compares these six bitmaps, so the same six bitmaps map to the
        // same key.
        Bitmap[] bitmaps = new Bitmap[] { right, left, top, bottom, back, front };

        InternalCubeMap cubeMap = new InternalCubeMap(bitmaps);
        CubeMap result = new CubeMap(cubeMap);

        if(!result.FoundResource())
        {
            // There are four bytes per RGBA pixel, sized from the left face, so a 256 by 256 face
            // gives 262,144 bytes and the whole buffer 1,572,864. Every face is copied with this
            // count, so all six faces must match the left face's size.
            int imageByteCount = left.GetWidth() * left.GetHeight() * 4;
            byte[] bytes = new byte[imageByteCount * 6];

            // Faces are laid end to end in array order, with face i starting at byte i *
            // imageByteCount.
            for(int i = 0; i < bitmaps.length; i++)
                Array.CopyElements(bitmaps[i].ToRGBAByteArray(), bytes, 0, i * imageByteCount, imageByteCount);

            // Cube maps always clamp to edge and ignore the WrappingMode setting. Only the
            // sampling mode is taken from the settings.
            result.SetResource(GetRenderDevice().CreateTexture(
                left.GetWidth(),
                left.GetHeight(),
                bytes,
                RenderDevice.TextureType.CUBE_MAP,
                RenderDevice.InternalPixelFormat.COLOR_RGBA_8,
                RenderDevice.PixelFormat.COLOR_RGBA,
                (RenderDevice.SamplingMode)m_settings.GetVariable("SamplingMode"),
                RenderDevice.WrappingMode.CLAMP_TO_EDGE
            ));
        }

        return result;
    }

    public CubeMap LoadCubeMap(String left, String right, String bottom, String top, String back, String front)
    {
        // The key is the six file names joined in parameter order. The files are read only when
        // FoundResource reports false.
        CubeMap result = new CubeMap(left + right + bottom + top + back + front);

        if(!result.FoundResource())
        {
            Bitmap[] bitmaps = new Bitmap[] {
                new Bitmap(m_filePath + "/textures/" + right),
                new Bitmap(m_filePath + "/textures/" + left),
                new Bitmap(m_filePath + "/textures/" + top),
                new Bitmap(m_filePath + "/textures/" + bottom),
                new Bitmap(m_filePath + "/textures/" + back),
                new Bitmap(m_filePath + "/textures/" + front)
            };

            // The size comes from the first array entry, the right face, where CreateCubeMap uses
            // the left face. The byte layout is otherwise the same.
            int imageByteCount = bitmaps[0].GetWidth() * bitmaps[0].GetHeight() * 4;
            byte[] bytes = new byte[imageByteCount * 6];

            for(int i = 0; i < bitmaps.length; i++)
                Array.CopyElements(bitmaps[i].ToRGBAByteArray(), bytes, 0, i * imageByteCount, imageByteCount);

            result.SetResource(GetRenderDevice().CreateTexture(
                bitmaps[0].GetWidth(),
                bitmaps[0].GetHeight(),
                bytes,
                RenderDevice.TextureType.CUBE_MAP,
                RenderDevice.InternalPixelFormat.COLOR_RGBA_8,
                RenderDevice.PixelFormat.COLOR_RGBA,
                (RenderDevice.SamplingMode)m_settings.GetVariable("SamplingMode"),
                RenderDevice.WrappingMode.CLAMP_TO_EDGE
            ));
        }

        return result;
    }

    public final Mesh CreateMesh(VertexList vertexList, int... indices)
    {
        // Unlike the other mesh helpers, this one has no FoundResource check. Each call uploads a
        // new device mesh, keyed by the vertex list's hash code.
        Mesh result = new Mesh(vertexList.hashCode());
        result.SetResource(GetRenderDevice().CreateMesh(vertexList, indices));

        return result;
    }

    public final Mesh CreateQuad()
    {
        // Built-in meshes are keyed by PrimitiveMeshType, so the quad is built and uploaded only
        // when FoundResource reports false.
        Mesh result = new Mesh(PrimitiveMeshType.QUAD);

        if(!result.FoundResource())
        {
            VertexList vertexList = new VertexList();

            // A flat 2 by 2 square in the y = 0 plane, with corners at x and z of -1 and 1,
            // texture coordinates from 0 to 1, and (0,1,0) as the fourth vector of every vertex.
            vertexList.AddVertex(new Vertex(new Vector3f(-1, 0, -1), new Vector3f(1), new Vector2f(0, 0), new Vector3f(0, 1, 0), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, 0, -1), new Vector3f(1), new Vector2f(1, 0), new Vector3f(0, 1, 0), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(-1, 0, 1), new Vector3f(1), new Vector2f(0, 1), new Vector3f(0, 1, 0), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, 0, 1), new Vector3f(1), new Vector2f(1, 1), new Vector3f(0, 1, 0), new Vector3f()));

            // Two triangles cover the four corners and share the diagonal from vertex 0 to vertex
            // 3.
            int[] indices = new int[]{ 0, 2, 3, 3, 1, 0 };
            vertexList.CalculateTangents(0, 2, 4, indices);

            result.SetResource(GetRenderDevice().CreateMesh(vertexList, indices));
        }

        return result;
    }

    public final Mesh CreateCube()
    {
        Mesh result = new Mesh(PrimitiveMeshType.CUBE);

        if(!result.FoundResource())
        {
            VertexList vertexList = new VertexList();

            // The eight corners of a cube spanning -1 to 1 are shared by its faces, so each corner
            // carries one texture coordinate and starts with zero vectors in the last two slots
            // before the Calculate calls below run.
            vertexList.AddVertex(new Vertex(new Vector3f(-1, -1, -1), new Vector3f(1), new Vector2f(0, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, -1, -1), new Vector3f(1), new Vector2f(1, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(-1, 1, -1), new Vector3f(1), new Vector2f(0, 1), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, 1, -1), new Vector3f(1), new Vector2f(1, 1), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(-1, -1, 1), new Vector3f(1), new Vector2f(1, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, -1, 1), new Vector3f(1), new Vector2f(0, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(-1, 1, 1), new Vector3f(1), new Vector2f(1, 1), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, 1, 1), new Vector3f(1), new Vector2f(0, 1), new Vector3f(), new Vector3f()));

            // Six faces times two triangles times three indices gives 36 entries, each indexing
            // the eight shared corners.
            int[] indices = new int[]{
                0, 2, 3, 3, 1, 0,
                6, 4, 5, 7, 6, 5,
                1, 3, 7, 7, 5, 1,
                4, 6, 2, 0, 4, 2,
                3, 2, 6, 6, 7, 3,
                5, 4, 0, 0, 1, 5
            };

            vertexList.CalculateNormals(0, 3, indices);
            vertexList.CalculateTangents(0, 2, 4, indices);

            result.SetResource(GetRenderDevice().CreateMesh(vertexList, indices));
        }

        return result;
    }

    public final Mesh CreatePyramid()
    {
        Mesh result = new Mesh(PrimitiveMeshType.PYRAMID);

        if(!result.FoundResource())
        {
            VertexList vertexList = new VertexList();

            // The apex sits at (0,1,0) over a square base at y = -1. The indices give four side
            // triangles and two base triangles, 18 entries in all.
            vertexList.AddVertex(new Vertex(new Vector3f(0, 1, 0), new Vector3f(1), new Vector2f(0.5f, 1), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(-1, -1, -1), new Vector3f(1), new Vector2f(0, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, -1, -1), new Vector3f(1), new Vector2f(1, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(-1, -1, 1), new Vector3f(1), new Vector2f(1, 0), new Vector3f(), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(1, -1, 1), new Vector3f(1), new Vector2f(0, 0), new Vector3f(), new Vector3f()));

            int[] indices = new int[]{
                0, 2, 1,
                0, 1, 3,
                3, 4, 0,
                0, 4, 2,
                4, 3, 1,
                1, 2, 4
            };

            vertexList.CalculateNormals(0, 3, indices);
            vertexList.CalculateTangents(0, 2, 4, indices);

            result.SetResource(GetRenderDevice().CreateMesh(vertexList, indices));
        }

        return result;
    }

    public final Mesh CreateCone()
    {
        return CreateCone(60);
    }

    public final Mesh CreateCone(int detail)
    {
        // Detail is paired with the type in the key, so cones of different detail get separate
        // keys.
        Mesh result = new Mesh(new Pair<>(detail, PrimitiveMeshType.CONE));

        if(!result.FoundResource())
        {
            VertexList vertexList = new VertexList();

            // Vertex 0 is the apex and vertex 1 the centre of the base, and both use texture
            // coordinate (0.5, -1).
            vertexList.AddVertex(new Vertex(new Vector3f(0, 1, 0),  new Vector3f(1), new Vector2f(0.5f, -1), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(0, -1, 0), new Vector3f(1), new Vector2f(0.5f, -1), new Vector3f()));

            // The step is 360 / detail in whole degrees. Detail 60 gives a step of 6 and base
            // vertices at 0, 6, ..., 354, which is 62 vertices with the two centres. A detail of 0
            // throws ArithmeticException here.
            for(int angle = 0; angle < 360; angle += 360 / detail)
            {
                float x = Math.Cos(Math.ToRadians(angle));
                float z = Math.Sin(Math.ToRadians(angle));

                vertexList.AddVertex(new Vertex(new Vector3f(x, -1, z), new Vector3f(1), new Vector2f(angle / 360.0f, 0), new Vector3f()));
            }

            int[] indices = new int[detail * 6];
            int k = 0;

            // Each base vertex starts one segment: a base triangle with centre 1 and a side
            // triangle with apex 0, six indices each, so detail 60 fills all 360 entries.
            for(int j = 2; j < vertexList.GetVertexCount(); j++)
            {
                int v0 = j;
                int v1 = j + 1;

                // The last ring vertex wraps to the first one. With 62 vertices, j = 61 gives v1 =
                // 62, minus 60, which is 2.
                if(v1 >= vertexList.GetVertexCount())
                    v1 -= vertexList.GetVertexCount() - 2;

                indices[k    ] = 1;
                indices[k + 1] = v0;
                indices[k + 2] = v1;
                indices[k + 3] = v1;
                indices[k + 4] = v0;
                indices[k + 5] = 0;

                k += 6;
            }

            vertexList.CalculateNormals(0, 3, indices);
            result.SetResource(GetRenderDevice().CreateMesh(vertexList, indices));
        }

        return result;
    }

    public final Mesh CreateCylinder()
    {
        return CreateCylinder(60);
    }

    public final Mesh CreateCylinder(int detail)
    {
        // Detail is paired with the type in the key, as for the cone.
        Mesh result = new Mesh(new Pair<>(detail, PrimitiveMeshType.CYLINDER));

        if(!result.FoundResource())
        {
            VertexList vertexList = new VertexList();

            vertexList.AddVertex(new Vertex(new Vector3f(0, 1, 0),  new Vector3f(1), new Vector2f(0.5f, -1), new Vector3f()));
            vertexList.AddVertex(new Vertex(new Vector3f(0,-1, 0),  new Vector3f(1), new Vector2f(0.5f, -1), new Vector3f()));

            // Each angle adds a top rim vertex and then a bottom one, so each even index from 2 is
            // on top with its partner just below it. Detail 60 gives 120 rim vertices plus the two
            // centres.
            for(int angle = 0; angle < 360; angle += 360 / detail)
            {
                float x = Math.Cos(Math.ToRadians(angle));
                float z = Math.Sin(Math.ToRadians(angle));
                float texX;

                // The u coordinate runs from 0 to 1 over each half turn. Angle 90 gives 0.5, 180
                // gives 1 and 186 gives about 0.033, so the texture repeats twice around the
                // cylinder.
                if(angle <= 180)
                    texX = angle / 180.0f;
                else
                    texX = angle / 180.0f - 1.0f;

                vertexList.AddVertex(new Vertex(new Vector3f(x,  1, z), new Vector3f(1), new Vector2f(texX, 1), new Vector3f()));
                vertexList.AddVertex(new Vertex(new Vector3f(x, -1, z), new Vector3f(1), new Vector2f(texX, 0), new Vector3f()));
            }

            int[] indices = new int[detail * 12];
            int k = 0;

            // Each step takes one top and bottom pair and writes twelve indices: a top cap
            // triangle with centre 0, a bottom cap triangle with centre 1, and two side triangles.
            // Detail 60 fills all detail * 12 entries.
            for(int j = 2; j < vertexList.GetVertexCount(); j += 2)
            {
                int v0 = j;
                int v1 = j + 1;
                int v2 = j + 2;
                int v3 = j + 3;

                // The final pair wraps to the first one. With 122 vertices, j = 120 gives v2 = 122
                // and v3 = 123, which become 2 and 3.
                if(v3 >= vertexList.GetVertexCount())
                    v3 -= vertexList.GetVertexCount() - 2;

                if(v2 >= vertexList.GetVertexCount())
                    v2 -= vertexList.GetVertexCount() - 2;

                if(v1 >= vertexList.GetVertexCount())
                    v1 -= vertexList.GetVertexCount() - 3;

                indices[k     ] = v2;
                indices[k +  1] = v0;
                indices[k +  2] = 0;
                indices[k +  3] = 1;
                indices[k +  4] = v1;
                indices[k +  5] = v3;
                indices[k +  6] = v2;
                indices[k +  7] = v1;
                indices[k +  8] = v0;
                indices[k +  9] = v2;
                indices[k + 10] = v3;
                indices[k + 11] = v1;

                k += 12;
            }

            vertexList.CalculateNormals(0, 3, indices);
            result.SetResource(GetRenderDevice().CreateMesh(vertexList, indices));
        }

        return result;
    }

    public Mesh CreateSphere()
    {
        return CreateSphere(60);
    }

    public Mesh CreateSphere(int detail)
    {
        return CreateSphere(detail, detail);
    }

    public Mesh CreateSphere(int stackCount, int sectorCount)
    {
        // Both counts and the type form the key, so every stack and sector combination gets its
        // own key.
        Mesh result = new Mesh(new Pair<>(new Pair<>(stackCount, sectorCount), PrimitiveMeshType.SPHERE));

        if(!result.FoundResource())
        {
            VertexList vertexList = new VertexList();

            // The pole axis is z here. Stack 0 sits at z = 1 and the last stack at z = -1, with
            // the sectors turning around z.
            float PI = (float)java.lang.Math.PI;

            float x, y, xy, zPos;
            float sectorStep = 2 * PI / sectorCount;
            float stackStep = PI / stackCount;
            float sectorAngle, stackAngle;

            for (int i = 0; i <= stackCount; i++) {
                stackAngle = PI / 2 - i * stackStep;
                xy = Math.Cos(stackAngle);
                zPos = Math.Sin(stackAngle);
                // Each ring has sectorCount + 1 vertices, and the extra one repeats the first
                // position with u = 1 so the texture seam has its own vertices. A 60 by 60 sphere
                // has 61 * 61 = 3721 vertices, and on this unit sphere the position passed again
                // as the fourth vector points straight out.
                for (int j = 0; j <= sectorCount; j++) {
                    sectorAngle = j * sectorStep;
                    x = xy * Math.Cos(sectorAngle);
                    y = xy * Math.Sin(sectorAngle);
                    float xTex = (float)j / sectorCount;
                    float yTex = (float)i / stackCount;
                    vertexList.AddVertex(new Vertex(new Vector3f(x, y, zPos), new Vector3f(1), new Vector2f(xTex, yTex), new Vector3f(x, y, zPos), new Vector3f()));
                }
            }

            ArrayList<Integer> indexList = new ArrayList<>();
            int k1, k2;
            for (int i = 0; i < stackCount; i++)
            {
                // k1 indexes a vertex in the current ring and k2 the matching vertex in the next
                // ring.
                k1 = i * (sectorCount + 1);
                k2 = k1 + sectorCount + 1;
                for (int j = 0; j < sectorCount; j++, k1++, k2++)
                {
                    // The first stack skips its first triangle and the last stack its second,
                    // because those would collapse at the poles. A 60 by 60 sphere gets 2 * 60 *
                    // 59 = 7080 triangles, and a stackCount of 1 gets none.
                    if (i != 0)
                    {
                        indexList.Add(k1);
                        indexList.Add(k2);
                        indexList.Add(k1 + 1);
                    }

                    if (i != stackCount-1)
                    {
                        indexList.Add(k1 + 1);
                        indexList.Add(k2);
                        indexList.Add(k2 + 1);
                    }
                }
            }

            int[] indices = Array.ToIntArray(indexList.ToArray());
            // Only tangents are calculated here, because the fourth vector was already set
            // directly from the position.
            vertexList.CalculateTangents(0, 2, 4, indices);

            result.SetResource(GetRenderDevice().CreateMesh(vertexList, indices));
        }

        return result;
    }

    public Mesh LoadMesh(String fileName)
    {
        // Keyed by file name. The model under "models" is read through ModelLoader only when
        // FoundResource reports false.
        Mesh result = new Mesh(fileName);

        if(!result.FoundResource())
        {
            IndexedModel loadedModel = ModelLoader.LoadModel(m_filePath + "/models/" + fileName);
            result.SetResource(GetRenderDevice().CreateMesh(loadedModel.GetVertexList(), Array.ToIntArray(loadedModel.GetIndices().ToArray())));
        }

        return result;
    }

    private Mesh CreateTerrainInternal(String key, HeightMap heightMap)
    {
        Mesh result = new Mesh(key);

        if(!result.FoundResource())
        {
            VertexList vertexList = new VertexList();

            // Columns form the outer loop, so the vertex for column i and row j lands at index i *
            // rows + j.
            for(int i = 0; i < heightMap.GetColumns(); i++)
                for(int j = 0; j < heightMap.GetRows(); j++)
                {
                    float height = heightMap.GetHeight(i, j);

                    // x and z map a grid index from -1 up to, but not reaching, 1, so four columns
                    // give x of -1, -0.5, 0 and 0.5. Heights are doubled and shifted down by 1, so
                    // a height of 0.5 becomes 0.
                    vertexList.AddVertex(new Vertex(new Vector3f(
                        (float)i / heightMap.GetColumns() * 2.0f - 1.0f,
                        height * 2.0f - 1.0f,
                        (float)j / heightMap.GetRows()    * 2.0f - 1.0f),
                        new Vector3f(1),
                        new Vector2f((float)i / heightMap.GetColumns(), (float)j / heightMap.GetRows()),
                        new Vector3f(),
                        new Vector3f()
                    ));
                }

            // A grid of c columns and r rows has (c - 1) * (r - 1) quads with two triangles each,
            // so a 3 by 3 map gives 4 quads and 24 indices.
            int quadCount  = (heightMap.GetColumns() - 1) * (heightMap.GetRows() - 1);
            int triCount   = quadCount * 2;
            int indexCount = triCount  * 3;

            int[] indices = new int[indexCount];
            int currIndex = 0;

            for(int i = 0; i < heightMap.GetColumns() - 1; i++)
                for(int j = (i * heightMap.GetRows()); j < (i * heightMap.GetRows() + heightMap.GetRows() - 1); j++)
                {
                    int tl = j;
                    int bl = j + 1;
                    int tr = j + heightMap.GetRows();
                    int br = j + 1 + heightMap.GetRows();

                    indices[currIndex    ] = tr;
                    indices[currIndex + 1] = tl;
                    indices[currIndex + 2] = bl;
                    indices[currIndex + 3] = br;
                    indices[currIndex + 4] = tr;
                    indices[currIndex + 5] = bl;

                    currIndex += 6;
                }

            vertexList.CalculateNormals(0, 3, indices);
            vertexList.CalculateTangents(0, 2, 4, indices);

            result.SetResource(GetRenderDevice().CreateMesh(vertexList, indices));
        }

        return result;
    }

    public Mesh CreateTerrain(HeightMap heightMap)
    {
        // Builds from a height map already in memory, under a null key.
        return CreateTerrainInternal(null, heightMap);
    }

    public Mesh LoadTerrain(String fileName)
    {
        // The bitmap is read into a HeightMap before the FoundResource check runs, so the file is
        // read on every call even when the mesh key is found.
        return CreateTerrainInternal(fileName, new HeightMap(new Bitmap(m_filePath + "/textures/" + fileName)));
    }

    /**
     * These graphics queries forward to the game and so need SetGame to have run first.
     */
    public final int GraphicsWidth() { return GetGame().GraphicsWidth(); }

    public final int GraphicsHeight() { return GetGame().GraphicsHeight(); }

    public final float GraphicsAspectRatio() { return GetGame().GraphicsAspectRatio(); }

    public final boolean GraphicsIsFullScreen() { return GetGame().GraphicsIsFullScreen(); }

    public final void SetGraphicsMode(DisplayDevice.GraphicsMode graphicsMode, boolean fullScreen)
    {
        GetGame().SetGraphicsMode(graphicsMode, fullScreen);
    }

    public final DisplayDevice.GraphicsMode[] GetAvailableGraphicsModes() { return GetGame().GetAvailableGraphicsModes(); }

    public final DisplayDevice.GraphicsMode GetSelectedGraphicsMode() { return GetGame().GetSelectedGraphicsMode(); }

    /**
     * Scene changes are delegated to the game, and Exit uses this to move to EmptyScene.
     */
    public void ChangeScene(Class<? extends Scene> sceneType)
    {
        GetGame().ChangeScene(sceneType);
    }

    public void ResetScene(Class<? extends Scene> sceneType)
    {
        GetGame().ResetScene(sceneType);
    }

    /**
     * Key object for CreateCubeMap: equality compares the face arrays through Array.Equals, and
     * the hash comes from Util.GenerateHashCode over that array. The array is stored as passed,
     * not copied.
     */
    private static class InternalCubeMap
    {
        private final Bitmap[] m_faces;

        public InternalCubeMap(Bitmap[] faces)
        {
            m_faces = faces;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;

            if (obj == null || getClass() != obj.getClass())
                return false;

            InternalCubeMap other = (InternalCubeMap) obj;
            return Array.Equals(m_faces, other.m_faces);
        }

        @Override
        public int hashCode()
        {
            return Util.GenerateHashCode(new Object[]{ m_faces });
        }
    }

    private enum PrimitiveMeshType
    {
        /**
         * Keys for the built-in meshes. The parametric ones pair their counts with the type so
         * that each detail level gets a different key.
         */
        QUAD, CUBE, PYRAMID, CONE, CYLINDER, SPHERE
    }
}
