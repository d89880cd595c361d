package com.norletor.bindings.cwbdocument

import com.norletor.bindings.cwbdocument.animation.ObjectAnimation
import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.smartgraphictypes.SparseTransform
import com.norletor.bindings.smartgraphictypes.Transform
import com.norletor.bindings.smartgraphictypes.Transform3F

import java.util.UUID

/**
 * This interface is implemented as an immutable handle to a [com.norletor.bindings.cwbdocument.records.SvgRecord].
 */
interface AnnotationRecordHandle : RecordHandle {

    /**
     * Returns a new copy of this [AnnotationRecordHandle].
     * @return A new copy of this [AnnotationRecordHandle].
     */
    override fun clone(): AnnotationRecordHandle

    /**
     * The z-index of this record.
     */
    var zIndex: Double

    /**
     * The z-index of this record, returned as a [Long].
     */
    var zIndexLong: Long

    /**
     * The ID of this record, as a [UUID].
     */
    var id: UUID

    /**
     * A raw [Transform] of this record.
     */
    var transform: Transform

    /**
     * A [SparseTransform] of this record. Objects within a document typically have only one or two parameters in their transformation
     * matrix set to non-zero values with most values equalling zero. The remaining values are typically either scale or translate
     * values. This [SparseTransform] object enumerates each of these properties of transformations as its basic elements. It also
     * includes a [Transform] to represent the rotation/shear properties
     */
    val sparseTransform: SparseTransform

    /**
     * The 3D 6-dof transform of this record.
     */
    val transform3F: Transform3F

    /**
     * A [RectD] representing the rectangle that binds the SVG annotation record within a [CwbDocument].
     */
    val bounds: RectD

    /**
     * Whether this [AnnotationRecordHandle] is an infinite cloner.
     */
    var isInfiniteCloner: Boolean

    /**
     * Whether this [AnnotationRecordHandle] is flipped horizontally.
     */
    var flippedHorizontally: Boolean

    /**
     * Whether this [AnnotationRecordHandle] is flipped vertically.
     */
    var flippedVertically: Boolean

    /**
     * The alpha transparency of this [AnnotationRecordHandle] in the range `[0,1]` inclusive, where 0.0 is fully transparent and 1.0 is fully opaque.
     */
    var opacity: Float

    /**
     * The lock state of this [AnnotationRecordHandle].
     */
    var lockState: LockState

    /**
     * The [RSTTransform] of this record.
     */
    val rstTransform: RSTTransform

    /**
     * The size of this [AnnotationRecordHandle].
     */
    val size: SizeD

    /**
     * The center position of this annotation record.
     */
    var center: PointD

    /**
     * The animation properties of this [AnnotationRecordHandle].
     */
    var animation: ObjectAnimation

    /**
     * Set of ID's of [ImageResource]'s referenced by this annotation.
     * @return A [Set] of [UUID]s
     */
    val imageResourceIds: Set<UUID>

    /**
     * Returns any child [AnnotationRecordHandle]s contained within a `<g>` tag.
     * @return A [List] of [AnnotationRecordHandle]s.
     */
    val children: List<AnnotationRecordHandle>

    /**
     * A [Map] of properties for this [AnnotationRecordHandle]. This is a basic key/value store.
     * <p>The following are special keys that can be queried for certain [AnnotationRecordHandle]'s.
     *
     * * `backgroundStyle`: A CSS property for background styling. ex. `backgroundStyle="background-color:#9f5f5f;opacity:0.5;border:3px solid #5f119f"`
     * * `content`: The translated content string for slide number and slide count. ex. `content="slide 2 of 7"`
     * * `contentForNarration`: Narration script text for slide number and slide count. ex. `contentForNarration="slide 2 of 7"`
     * * `contentNotReadByTts`:  The raw string used as a variable that can be substituted for page number, as well as a boolean for excluding content from TTS readout. ex. `contentNotReadByTts="%pageno% %count%"`
     * * `editHeight`: The height of the edit rectangle for this annotation. ex. `editHeight="64"`
     * * `editWidth`: The width of the edit rectangle for this annotation. ex. `editWidth="64"`
     * * `ellipseHeight`: The height of an ellipse. ex. `ellipseHeight="36"`
     * * `ellipseWidth`: The width of an ellipse. ex. `ellipseWidth="36"`
     * * `ExternalURL`: The href reference, for objects such as video widgets. ex. `ExternalURL="https://youtu.be/ljpifswbFXU"`
     * * `filledBackgroundColor`: The background fill color. ex. fill="#5f9f9f"
     * * `fontColor`: The font color for text. Must be of the form `"#RRGGBB"`. ex. `fontColor="#119f5f"`
     * * `fontSize`: The font size id points, for text annotations. ex. `fontSize="8"`
     * * `fontWeight`: The font weight of an annotation. ex. `fontWeight="bold"`
     * * `fontFamily`: The font face of an annotation. ex. `fontFamily="Arial"`
     * * `htmlText`: The raw HTML text of a text annotation. ex. `htmlText="%slide count%1%"`
     * * `iconName`: The widget's internal name for a widget. ex. `iconName="/Container/imageHolder"`
     * * `isLocked`: The read only lock status of an object. ex. `isLocked="false"`
     * * `LINK_ID`: The identifier for a link associated with this record. ex. `LINK_ID="3facc1d2-0a04-4a45-a17a-dbbbc378b5d3"`
     * * `LinkName`: The user friendly name of a link associated with this record. ex. `LinkName="Smart Intro"`
     * * `maintainAspectRatio`: Whether or not to maintain the image's aspect ratio. ex. `maintainAspectRatio="true"`
     * * `markupStyle`: A CSS property for text markup styling. ex. `"text-decoration:underline;color:009f5f`
     * * `objtype`: The name of the object type. ex. `objtype="SMART.GIFT.BACKGROUND"`
     * * `ObjtypeTemplate`: The underlying storage identification for a text annotation. ex. `ObjtypeTemplate="LATEXPROXYOBJECT"`
     * * `ParentId`: The ID of the parent object. ex. `"68696a55-bd19-47c3-b884-cc3f1a7ddaf9"`
     * * `src`: The path of an image on disk, may be inner/outer parent path. ex. src="image:///ainnerclip.jpg_UUID"
     * * `tagName`: A simple tag name, i.e. link tag, to differentiate content of objects. ex. tagName="slide_number"
     * * `text`: The user entered content of a text annotation. ex. `text="%page counter of enrollee: To Get: Blue ink, 1cm round"`
     * * `visible`: The visibility of a record.
     */
    var properties: Map<String, String>

    /**
     * Returns the property for the given key.
     * @param key The `String` key into the property [Map].
     * @return The value associated with this `String` key, `null` if not found.
     */
    fun property(key: String): String?

    /**
     * Translates the [AnnotationRecordHandle], using a point to represent the translation's change in `x` and `y`.
     * @param t A translation [PointD].
     */
    fun translate(t: PointD)

    /**
     * Translates the [AnnotationRecordHandle] by the change in `x` and `y` values.
     * @param tx The change in `x` to move this [AnnotationRecordHandle] by.
     * @param ty The change in `y` to move this [AnnotationRecordHandle] by.
     */
    fun translate(tx: Double, ty: Double)

    /**
     * Sets the property for the given key, setting [properties] for this [AnnotationRecordHandle].
     * @param key The `String` key into the property [Map].
     * @param value The `String` value to assign to this `String` key.
     */
    fun setProperty(key: String, value: String)

    /**
     * Resets the image IDs contained in this record to new UUIDs.
     */
    fun resetAllImageResourceIds()
}
