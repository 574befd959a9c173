/*
 * Holds a node id and name as plain strings; Utils.getData fills both from the result object of a
 * server reply.
 */
package com.example.consignee.bean;

/**
 * 物业(寄存点)的编号和名称
 */
public class NodeName {
	private String nodeId;
	private String nodeName;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
}
