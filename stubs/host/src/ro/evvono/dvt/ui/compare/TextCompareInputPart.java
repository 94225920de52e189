// Stand-in for the host IDE's class ro.evvono.dvt.ui.compare.TextCompareInputPart.
package ro.evvono.dvt.ui.compare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.swt.graphics.Image;

/**
 * A read-only text as a compare side.
 */
public class TextCompareInputPart implements ICompareInputPart, IEncodedStreamContentAccessor {
	private final String type;
	private final String content;
	private final String name;

	public TextCompareInputPart(String type, String content, String name) {
		this.type = type == null || type.isEmpty() ? TEXT_TYPE : type;
		this.content = content == null ? "" : content;
		this.name = name == null ? "" : name;
	}

	public TextCompareInputPart(String type, String content) {
		this(type, content, "");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public InputStream getContents() {
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getCharset() {
		return StandardCharsets.UTF_8.name();
	}
}
