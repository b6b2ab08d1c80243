/*
 * Wraps a content object whose "s" attribute indexes a subtype table read from contents.xml at
 * class load. toString always starts with the localized content name, then shows the matching
 * entry's name, or the raw "s" value when no entry matches. For example, an unknown "s" of 7 gives
 * the localized name followed by ": 7".
 */
package honk.x2.modding.xobjects;

import honk.x2.modding.Messages;

import java.util.HashMap;

import org.w3c.dom.Node;

public class Content extends XObject {
	private static HashMap subTypes = XObject.parseObject("contents.xml","content");
	
	public Content(Node node){
		super(node);
	}
	public Content(XObject parent, Long x, Long y, Long z){
		super(parent,x,y,z);
		setTS(23);
	}
	
	protected HashMap getSubTypeMap(String name){
		if(name.equals("s")){
			return subTypes;
		}
		return super.getSubTypeMap(name);
	}
	/* (non-Javadoc)
	 * @see Object#toString()
	 */
	public String toString(){
		Entry content = (Entry)subTypes.get(getAttribute("s"));
		if(content == null){
			return new StringBuffer()
					.append(Messages.getString("Content.Name"))
					.append(": ")
					.append(getAttribute("s"))
					.toString();
		}
		return new StringBuffer()
				.append(Messages.getString("Content.Name"))
				.append(": ")
				.append(content.name).toString();
	}
}
