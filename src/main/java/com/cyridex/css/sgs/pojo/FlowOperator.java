/*
 * Names the four stages of handling a request, each printed through toString as its short label,
 * such as "db".
 */
package com.cyridex.css.sgs.pojo;

public enum FlowOperator {
    PREPARE_REQUEST("prepare"),//准备请求的协商阶段
    CLOUD_OPERATOR("cloud record"),//上传录像到业务的阶段
    DB_OPERATOR("db"),//入库阶段
    RESPONSE_OPERATOR("response");//响应客户端阶段
    
    private final String type;
    
    FlowOperator(String type){
        this.type = type;
    }
    
    @Override
    public String toString(){
        return this.type;
    }
}
